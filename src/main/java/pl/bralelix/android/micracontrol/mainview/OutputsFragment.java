/*
 * Shows the two outputs of one profile as rings, each with ON, timed ON and OFF buttons laid out
 * on an arc beside it, and sends control SMS messages when those buttons are tapped. onCreateView
 * picks the profile from the arguments (or creates a new one) and subscribes to its changes. It
 * then sizes the frame, rings and buttons from the application-wide ControlViewGroupHelper, and
 * binds view slot i to output number i. Taps either warn that the output is already in the
 * requested state or hand the output's SMS text to SmsSender with a StatusTask. Profile property
 * changes drive the later refreshes, and the subscription is dropped in onDestroyView.
 */
package pl.bralelix.android.micracontrol.mainview;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

import pl.bralelix.android.micracontrol.CompatHelper;
import pl.bralelix.android.micracontrol.EasyTracker;
import pl.bralelix.android.micracontrol.Log;
import pl.bralelix.android.micracontrol.Output;
import pl.bralelix.android.micracontrol.Profile;
import pl.bralelix.android.micracontrol.ProfileStore;
import pl.bralelix.android.micracontrol.R;
import pl.bralelix.android.micracontrol.RingsView;
import pl.bralelix.android.micracontrol.SmsHelper;
import pl.bralelix.android.micracontrol.SmsSender;
import pl.bralelix.android.micracontrol.StatusTask;
import pl.bralelix.android.micracontrol.application.MicraApp;
import pl.bralelix.android.micracontrol.widget.CircularButtonsHelper;
import pl.bralelix.android.micracontrol.widget.CircularLayout;

/**
 * Fragment used for controlling outputs of: {@link pl.bralelix.android.micracontrol.Profile}
 * Can be constructed directly. For extra info about requested profile use {@link Args} constants to remember
 * additional fragment arguments.
 *
 */
public class OutputsFragment extends Fragment implements PropertyChangeListener {
    /**
     * View slots keyed by output number (1 and 2), filled by prepareRingAndButtonsLayout. Every
     * loop walks keys 1..size(), so the keys must stay contiguous from 1; a gap would make get
     * return null for a key inside that range.
     */
    private SparseArray<View> views = new SparseArray<View>();
    /**
     * Set in onCreateView and dereferenced by every listener and public refresh method, so those
     * may only run after onCreateView has assigned it.
     */
    private Profile profile;

    /**
     * Class helping with controlling profile-specific information within {@link #getArguments()} Bundle.
     */
    public class Args {
        /**
         * Integer identifier of {@link pl.bralelix.android.micracontrol.Profile} for which this fragment was
         * opened.
         */
        final static String PROFILE_ID = "profile";

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i(OutputsFragment.class.getName(), "OutputsFragment.onResume");
        // Records an "outputs" page view each time the fragment becomes visible again, not only on
        // first creation.
        EasyTracker.trackPageView(getContext(), getActivity(), "outputs");
    }

    @Override
    public void onDestroyView() {
        Log.i(OutputsFragment.class.getName(), "OutputsFragment.onDestroyView");
        super.onDestroyView();
        // Undoes the registration made in onCreateView, so the profile stops delivering events
        // that would refresh views that no longer exist. Each onCreateView adds the listener once
        // and each onDestroyView removes it once.
        profile.removePropertyChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(OutputsFragment.class.getName(), "OutputsFragment.onCreateView");
        View ret = inflater.inflate(R.layout.fragment_outputs, container, false);

        Bundle args = getArguments();
        if (args != null) {
             profile = ProfileStore.getDefault(inflater.getContext()).find(args.getInt(Args.PROFILE_ID));
        } else {
            // With no arguments a fresh profile from Profile.create() is shown instead of a stored
            // one.
            profile = Profile.create();
        }
        // Registered before the views are built; propertyChange refreshes rings, names and buttons
        // from then on.
        profile.addPropertyChangeListener(this);

        ControlViewGroupHelper controlViewGroupHelper =
                ((MicraApp) getActivity().getApplication()).getControlViewGroupHelper();
        // Must run before the loop below, because it is what fills views with the two slots.
        prepareRingAndButtonsLayout(ret, controlViewGroupHelper);
        // Binds slot i to output i; with the two slots put by prepareRingAndButtonsLayout this
        // runs for i = 1 and 2.
        for(int i=1; i <= views.size(); ++i) {
            initOutputView(views.get(i), profile.findOutput(i));
        }
        return ret;
    }

    /**
     * Fills one slot: label and ring state first, then a click handler on each of the three
     * buttons capturing this output, and finally enablement. Each handler reads output.isOn() at
     * tap time, not at bind time.
     */
    private void initOutputView (View outputView, final Output output) {
        RingsView outputRing = outputView.findViewById(R.id.outputRingsView);
        this.refreshName(outputRing, output);
        this.refreshState(outputView, output);
        outputView.findViewById(R.id.button_output_on).setOnClickListener(view -> {
            // isOn() is tri-state: only a known true blocks the command and shows the warning
            // dialog. Null (unknown) falls through and sends the SMS. The last tracking argument
            // records 0 for a warned tap and 1 for a sent one.
            if (output.isOn() != null && output.isOn()) {
                // already active: only warn
                EasyTracker.trackEvent(getContext(), "sms", "output_on", "", 0);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(R.string.Uwaga);
                builder.setMessage(R.string.Wyjscie_jest_juz_aktywne);
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            } else {
                EasyTracker.trackEvent(getContext(), "sms", "output_on", "", 1);
                // Sends the output's SMS_ON text to the profile's phone number, using the output
                // name in the message built from the Wlaczanie_wyjscia string. The StatusTask
                // receives the profile.
                SmsSender.sendSMS(getContext(), profile.getPhoneNumber(),
                        MessageFormat.format(getString(R.string.Wlaczanie_wyjscia), output.getName()),
                        output.getSms(Output.SMS_ON), new StatusTask(getContext(), profile));
            }
        });
        // Same pattern as the ON button, but it sends the SMS_TIME text and tracks
        // "output_on_time".
        outputView.findViewById(R.id.button_output_time).setOnClickListener(view -> {
            if (output.isOn() != null && output.isOn()) {
                // already active: only warn
                EasyTracker.trackEvent(getContext(), "sms", "output_on_time", "", 0);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(R.string.Uwaga);
                builder.setMessage(R.string.Wyjscie_jest_juz_aktywne);
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            } else {
                EasyTracker.trackEvent(getContext(), "sms", "output_on_time", "", 1);
                SmsSender.sendSMS(getContext(), profile.getPhoneNumber(),
                        MessageFormat.format(getString(R.string.Wlaczanie_na_czas_wyjscia), output.getName()),
                        output.getSms(Output.SMS_TIME), new StatusTask(getContext(), profile));
            }
        });
        outputView.findViewById(R.id.button_output_off).setOnClickListener(view -> {
            // Inverse test: only a known false (already off) blocks the command; null or true
            // sends the SMS_OFF text.
            if (output.isOn() != null && !output.isOn()) {
                // already inactive: only warn
                EasyTracker.trackEvent(getContext(), "sms", "output_off", "", 0);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(R.string.Uwaga);
                builder.setMessage(R.string.Wyjscie_jest_juz_nieaktywne);
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            } else {
                EasyTracker.trackEvent(getContext(), "sms", "output_off", "", 1);
                SmsSender.sendSMS(getContext(), profile.getPhoneNumber(),
                        MessageFormat.format(getString(R.string.Wylaczanie_wyjscia), output.getName()),
                        output.getSms(Output.SMS_OFF), new StatusTask(getContext(), profile));
            }
        });
        // Run last so the buttons reflect whether each SMS text exists and the output is
        // controllable, whatever the state checks above.
        this.refreshButtons(outputView, output);
    }

    /**
     * Sizes the frame, pads it, sets the gap between the rings, wires ring taps and drawables,
     * lays out the buttons, and registers both slots in views.
     */
    private void prepareRingAndButtonsLayout(View ret, ControlViewGroupHelper controlViewGroupHelper) {
        //set absolute width and height to the frame layout containing child views
        LinearLayout ringsAndButtonsFrame = ret.findViewById(R.id.ringsAndButtonsFrameLayout);
        ViewGroup.LayoutParams layoutParams = ringsAndButtonsFrame.getLayoutParams();

        ControlViewGroupHelper.TabButtonsAndRings ringsAndButtons =
                controlViewGroupHelper.getTabButtonsAndRings();

        // The frame gets absolute pixel dimensions from the helper instead of the layout's own
        // sizing.
        layoutParams.width = ringsAndButtons.getWidth();
        layoutParams.height = ringsAndButtons.getHeight();

        // The top padding adds the state bar height to the top margin so the rings sit below that
        // bar; the bottom uses the rings' own bottom padding.
        ringsAndButtonsFrame.setPadding(
                ringsAndButtons.getSideMarginPx(),
                ringsAndButtons.getTopMarginPx() +
                        controlViewGroupHelper.getCommonBars().getStateBarHeightPx(),
                ringsAndButtons.getSideMarginPx(),
                ringsAndButtons.getRingsBottomPaddingPx());

        //update inter-ring margin
        int interRingMargin = ringsAndButtons.getHalfRadiusBorderPx() / 2;
        FrameLayout firstFrameLayout = ret.findViewById(R.id.firstOutput);
        FrameLayout secondFrameLayout = ret.findViewById(R.id.secondOutput);

        RingsView firstRing = firstFrameLayout.findViewById(R.id.outputRingsView);
        RingsView secondRing = secondFrameLayout.findViewById(R.id.outputRingsView);

        // Each ring gets interRingMargin on its inner side, so the gap between them is twice that.
        // For example, getHalfRadiusBorderPx() = 40 gives 20 px each and a 40 px gap.
        ViewGroup.MarginLayoutParams firstLayoutParams =
                (ViewGroup.MarginLayoutParams)firstRing.getLayoutParams();
        ViewGroup.MarginLayoutParams secondLayoutParams =
                (ViewGroup.MarginLayoutParams)secondRing.getLayoutParams();

        // From API 17 the start/end margins follow layout direction. On older versions the right
        // margin of the first ring and the left margin of the second are set, keeping their other
        // three margins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            firstLayoutParams.setMarginEnd(interRingMargin);
            secondLayoutParams.setMarginStart(interRingMargin);
        } else {
            firstLayoutParams.setMargins(firstLayoutParams.leftMargin, firstLayoutParams.topMargin,
                    interRingMargin, firstLayoutParams.bottomMargin);
            secondLayoutParams.setMargins(interRingMargin, secondLayoutParams.topMargin,
                    secondLayoutParams.rightMargin, secondLayoutParams.bottomMargin);
        }

        // A tap requests a state refresh by SMS only while output 1's state is still unknown; once
        // known, tapping the ring does nothing.
        firstRing.setOnClickListener(view -> {
            if (profile.findOutput(1).isOn() == null) {
                // lazy refresh while the state is still unknown
                SmsHelper.refreshState(OutputsFragment.this.getContext(), profile);
            }
        });
        secondRing.setOnClickListener(view -> {
            if (profile.findOutput(2).isOn() == null) {
                // lazy refresh
                SmsHelper.refreshState(OutputsFragment.this.getContext(), profile);
            }
        });

        // The first ring uses start gravity and the "one" drawables, the second uses end gravity
        // and the "two" drawables. Each has separate images for known and unknown state.
        firstRing.setIsStartGravity(true);
        firstRing.setKnownStateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.one));
        firstRing.setUnknownStateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.one_unknown));

        secondRing.setIsStartGravity(false);
        secondRing.setKnownStateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.two));
        secondRing.setUnknownStateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.two_unknown));

        initButtons(ringsAndButtons, firstFrameLayout, secondFrameLayout);

        // Keys match output numbers, which onCreateView and the refresh loops pass to
        // profile.findOutput.
        views.put(1, firstFrameLayout);
        views.put(2, secondFrameLayout);
    }

    /**
     * Places each ring's buttons on an arc of getButtonsRadiusPx() around a pivot at the
     * mid-height of the ring's inner edge. The two arcs mirror each other across the vertical
     * axis. With lower 0.3 and upper 0.9 radians, the left ring spans -π+0.3..-π+0.9 and the right
     * ring spans -0.9..-0.3. Negating and swapping the bounds keeps the lower bound below the
     * upper.
     */
    private void initButtons(ControlViewGroupHelper.TabButtonsAndRings ringsAndButtons,
                             FrameLayout firstFrameLayout,
                             FrameLayout secondFrameLayout) {
        final double angleLowerBorderRad = ringsAndButtons.getLowerButtonAngleRadians();
        final double angleUpperBorderRad = ringsAndButtons.getUpperButtonAngleRadians();

        //first frame layout (left ring)
        CircularLayout circularLayout =
                firstFrameLayout.findViewById(R.id.buttonsCircularLayout);
        circularLayout.setCirclePivotX(1.0f);
        circularLayout.setCirclePivotY(0.5f);
        circularLayout.setAnglesRangeRadians(
                -Math.PI + angleLowerBorderRad,
                -Math.PI + angleUpperBorderRad);
        circularLayout.setRadiusPx(ringsAndButtons.getButtonsRadiusPx());

        designButtons(circularLayout, ringsAndButtons);

        //second frame layout (right ring)
        circularLayout =
                secondFrameLayout.findViewById(R.id.buttonsCircularLayout);
        circularLayout.setCirclePivotX(0.0f);
        circularLayout.setCirclePivotY(0.5f);
        circularLayout.setAnglesRangeRadians(
                -angleUpperBorderRad,
                -angleLowerBorderRad);
        circularLayout.setRadiusPx(ringsAndButtons.getButtonsRadiusPx());

        designButtons(circularLayout, ringsAndButtons);
    }

    private void designButtons(CircularLayout circularLayout,
                               ControlViewGroupHelper.TabButtonsAndRings ringsAndButtons) {
        //set background shape and outline and buttons size
        int buttonOutlinePx = ringsAndButtons.getButtonOutlinePx();
        // The full button diameter includes the outline on both sides: a radius of 30 and an
        // outline of 4 give (30 + 4) * 2 = 68 px.
        int buttonSizePx = (ringsAndButtons.getButtonRadiusPx() + buttonOutlinePx) * 2;

        //the first green "ON" button
        ImageButton onButton = circularLayout.findViewById(R.id.button_output_on);
        // The cast requires the button's parent to supply RelativeLayout.LayoutParams; all three
        // buttons get the same square size.
        RelativeLayout.LayoutParams onLayoutParams =
                (RelativeLayout.LayoutParams)onButton.getLayoutParams();
        onLayoutParams.width = buttonSizePx;
        onLayoutParams.height = buttonSizePx;

        CompatHelper.setBackground(onButton, CircularButtonsHelper.getGreenBackground(getContext(), buttonSizePx, buttonOutlinePx));
        onButton.setImageDrawable(CircularButtonsHelper.getStateImage(getContext(), R.drawable.output_on));

        //the second green "ON with time" button
        ImageButton onTimeButton =
                circularLayout.findViewById(R.id.button_output_time);
        RelativeLayout.LayoutParams onTimeLayoutParams =
                (RelativeLayout.LayoutParams)onTimeButton.getLayoutParams();
        onTimeLayoutParams.width = buttonSizePx;
        onTimeLayoutParams.height = buttonSizePx;
        CompatHelper.setBackground(onTimeButton, CircularButtonsHelper.getGreenBackground(getContext(), buttonSizePx, buttonOutlinePx));
        onTimeButton.setImageDrawable(CircularButtonsHelper.getStateImage(getContext(), R.drawable.output_time));

        //the red "OFF" button
        ImageButton offButton = circularLayout.findViewById(R.id.button_output_off);
        RelativeLayout.LayoutParams offLayoutParams =
                (RelativeLayout.LayoutParams)offButton.getLayoutParams();
        offLayoutParams.width = buttonSizePx;
        offLayoutParams.height = buttonSizePx;

        // Only the OFF button gets the red background, and unlike getGreenBackground that call
        // takes no Context.
        CompatHelper.setBackground(offButton, CircularButtonsHelper.getRedBackground(buttonSizePx, buttonOutlinePx));
        offButton.setImageDrawable(CircularButtonsHelper.getStateImage(getContext(),
                R.drawable.output_off));
    }

    /**
     * Force refresh state of displayed outputs
     */
    public void refreshState() {
        // Updates only ring visibility and ON/OFF/UNKNOWN state for each slot, leaving labels and
        // buttons untouched.
        for(int i=1; i<=views.size(); ++i) {
            refreshState(views.get(i), profile.findOutput(i));
        }
    }

    /**
     * Force refresh output names of displayed outputs
     */
    public void refreshNames() {
        // Relabels each slot's ring from its output, using the same fallback as refreshName.
        for(int i=1; i<=views.size(); ++i) {
            RingsView outputRing = views.get(i).findViewById(R.id.outputRingsView);
            this.refreshName(outputRing, profile.findOutput(i));
        }
    }

    public void refreshName(RingsView ringView, Output output) {
        // A null or empty name falls back to the Wyjscie_numer_pattern string filled with the
        // output number.
        String label = output.getName();
        if (TextUtils.isEmpty(label)) {
            label = MessageFormat.format(getString(R.string.Wyjscie_numer_pattern), output.getNumber());
        }
        ringView.setLabel(label);
    }

    /**
     * Force refresh state of output display.
     * @param outputView View displaying appropriate ring
     * @param output Output instance content of which will be displayed
     */
    public void refreshState(View outputView, Output output) {
        boolean exists = false;
        // An output of type TYPE_UNUSED is hidden with INVISIBLE rather than GONE, so its slot
        // keeps its space and the other ring does not shift.
        if (output.getType() != Output.TYPE_UNUSED) {
            exists = true;
        }
        outputView.setVisibility(exists ? View.VISIBLE : View.INVISIBLE);
        if (exists) {
            Boolean state = output.isOn();
            RingsView ringsView = outputView.findViewById(R.id.outputRingsView);
            // A null isOn() maps to UNKNOWN, true to ON and false to OFF.
            ringsView.setState(state != null ? (state ? RingsView.State.ON : RingsView.State.OFF)
                    : RingsView.State.UNKNOWN);
        }
    }

    /**
     * Force refresh state (enabled, disabled) of output control buttons.
     */
    public void refreshButtons() {
        for(int i=1; i<=views.size(); ++i) {
            refreshButtons(views.get(i), profile.findOutput(i));
        }
    }

    /**
     * Force refresh state (enabled, disabled) of output control buttons.
     * @param outputView Content View with button views
     * @param output {@link pl.bralelix.android.micracontrol.Output} instance, content of which the
     *                                                          buttons represent.
     */
    public void refreshButtons(View outputView, Output output) {
        // Each button is enabled only when the output is controllable and its own SMS text is
        // non-null. For example, an output with ON and OFF texts but no SMS_TIME text gets a
        // disabled timed button.
        ImageButton imageButton = outputView.findViewById(R.id.button_output_on);
        imageButton.setEnabled(output.isControlable() && output.getSms(Output.SMS_ON) != null);
        imageButton = outputView.findViewById(R.id.button_output_time);
        imageButton.setEnabled(output.isControlable() && output.getSms(Output.SMS_TIME) != null);
        imageButton = outputView.findViewById(R.id.button_output_off);
        imageButton.setEnabled(output.isControlable() && output.getSms(Output.SMS_OFF) != null);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Output changes refresh only ring states, and config changes refresh names and button
        // enablement. Other property names are ignored.
        if (Profile.PROP_OUTPUTS.equals(evt.getPropertyName())) {
            refreshState();
        } else if (Profile.PROP_CONFIG.equals(evt.getPropertyName())) {
            refreshNames();
            refreshButtons();
        }
    }
}
