/*
 * Shows the control screen for one partition of a profile: a rings view that reflects the armed
 * state, and three circular buttons that send arm, disarm and clear-alarm SMS codes. onCreateView
 * first sizes the frame, the button circle and the buttons from the application's shared
 * ControlViewGroupHelper measurements. It then loads the profile and wires every listener to that
 * profile's first partition. A property listener re-enables the buttons when the profile config
 * changes; it is added in onCreateView and removed in onDestroyView. Between onResume and onPause
 * the fragment is attached to the application's presenter, which pushes the armed state in through
 * onArmed.
 */
package pl.bralelix.android.micracontrol.mainview;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import pl.bralelix.android.micracontrol.CompatHelper;
import pl.bralelix.android.micracontrol.EasyTracker;
import pl.bralelix.android.micracontrol.Log;
import pl.bralelix.android.micracontrol.Partition;
import pl.bralelix.android.micracontrol.Presenter;
import pl.bralelix.android.micracontrol.Profile;
import pl.bralelix.android.micracontrol.ProfileStore;
import pl.bralelix.android.micracontrol.ProfilesHelper;
import pl.bralelix.android.micracontrol.R;
import pl.bralelix.android.micracontrol.RingsView;
import pl.bralelix.android.micracontrol.SmsHelper;
import pl.bralelix.android.micracontrol.SmsSender;
import pl.bralelix.android.micracontrol.StatusTask;
import pl.bralelix.android.micracontrol.Zone;
import pl.bralelix.android.micracontrol.application.MicraApp;
import pl.bralelix.android.micracontrol.widget.CircularButtonsHelper;
import pl.bralelix.android.micracontrol.widget.CircularLayout;

public class PartitionsFragment extends Fragment implements PartitionsView {

    private View view;
    private RingsView ringsView;
    private ImageButton armImageButton;
    private ImageButton disarmImageButton;
    private ImageButton clearAlarmImageButton;
    /**
     * Taken from the inflater in onCreateView and used later by the click listeners to build
     * dialogs and send SMS.
     */
    private Context context;
    /**
     * Stays null until the application calls setPresenter; nothing in this class reads it apart
     * from getPresenter.
     */
    private PartitionsPresenter presenter;
    /**
     * Set once in onCreateView and shared by the click listeners, the property listener and
     * onDestroyView.
     */
    private Profile profile;

    public static class Args {
        /**
         * Bundle key for the int id of the profile to show; if the key is missing, Bundle.getInt
         * yields 0.
         */
        static final String PROFILE_ID = "profile";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(PartitionsFragment.class.getName(), "PartitionsFragment.onCreateView");
        context = inflater.getContext();
        view = inflater.inflate(R.layout.fragment_partitions, container, false);

        // The cast requires the fragment to be attached to an activity whose Application is
        // MicraApp; otherwise it throws ClassCastException.
        ControlViewGroupHelper controlViewGroupHelper = ((MicraApp) getActivity().getApplication()).getControlViewGroupHelper();
        ControlViewGroupHelper.TabButtonsAndRings tabButtonsAndRings = controlViewGroupHelper.getTabButtonsAndRings();

        // Order matters: prepareButtons assigns the three button fields and prepareRingsView
        // assigns ringsView, and prepareOnClickListeners and refreshButtons dereference them, so
        // both must run before those two calls.
        prepareRingAndButtonsLayout(controlViewGroupHelper);
        prepareButtonsCircularLayout(tabButtonsAndRings);
        prepareButtons(tabButtonsAndRings);

        Bundle args = getArguments();
        if (args != null) {
            final int profileId = args.getInt(Args.PROFILE_ID);
            profile = ProfileStore.getDefault(inflater.getContext()).find(profileId);
        } else {
            // Without arguments a new profile from Profile.create is used instead of a stored one,
            // and the same first-partition steps follow.
            profile = Profile.create();
        }
        prepareRingsView();
        // Registered here and paired with the removal in onDestroyView, so each created view adds
        // the listener exactly once.
        profile.addPropertyChangeListener(propertyChangeListener);
        // Only the first partition is controlled; an empty partition list makes get(0) throw
        // IndexOutOfBoundsException.
        final Partition partition = profile.getPartitions().get(0);
        prepareOnClickListeners(partition);
        refreshButtons(partition);
        return view;
    }

    /**
     * Re-reads partition 0 from the profile on each config event before refreshing. Other property
     * names are ignored.
     */
    private PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (Profile.PROP_CONFIG.equals(evt.getPropertyName())) {
                final Partition partition = profile.getPartitions().get(0);
                refreshButtons(partition);
            }
        }
    };

    private void prepareOnClickListeners(final Partition partition) {
        // Tapping the rings does something only while the armed state is unknown (null); it then
        // asks SmsHelper to refresh the profile's state.
        ringsView.setOnClickListener(view -> {
            if (partition.isArm() == null) {
                SmsHelper.refreshState(getContext(), profile);
            }
        });
        // Sends the arm code when the state is unknown or disarmed; when the partition is already
        // known to be armed, it shows a warning dialog instead. The tracked value is 1 for a sent
        // SMS and 0 for a refusal.
        armImageButton.setOnClickListener(view -> {
            // The null test runs first, so comparing with false never unboxes a null Boolean.
            if (partition.isArm() == null || partition.isArm() == false) {
                EasyTracker.trackEvent(getContext(), "sms", "partition_arm", "", 1);
                final String phoneNumber = profile.getPhoneNumber();
                final String code = partition.getSms(Partition.SMS_ARM);
                // The phone number comes from the profile and the code from the partition; the
                // localized string is passed along as the action's label.
                SmsSender.sendSMS(context, phoneNumber, context.getString(R.string.Wlaczanie_czuwania), code, new StatusTask(context, profile));
            } else {
                EasyTracker.trackEvent(getContext(), "sms", "partition_arm", "", 0);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.setTitle(R.string.Uwaga);
                alertDialog.setMessage(R.string.System_jest_juz_wlaczony);
                final AlertDialog alert = alertDialog.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            }
        });
        // Mirror of the arm button: it sends when the state is unknown or armed, and warns when
        // the partition is known to be disarmed.
        disarmImageButton.setOnClickListener(view -> {
            if (partition.isArm() == null || partition.isArm() == true) {
                EasyTracker.trackEvent(getContext(), "sms", "partition_disarm", "", 1);
                final String phoneNumber = profile.getPhoneNumber();
                final String code = partition.getSms(Partition.SMS_DISARM);
                SmsSender.sendSMS(context, phoneNumber, context.getString(R.string.Wylaczanie_czuwania), code, new StatusTask(context, profile));
            } else {
                EasyTracker.trackEvent(getContext(), "sms", "partition_disarm", "", 0);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.setTitle(R.string.Uwaga);
                alertDialog.setMessage(R.string.System_jest_juz_wylaczony);
                final AlertDialog alert = alertDialog.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            }
        });
        clearAlarmImageButton.setOnClickListener(view -> {
            /*
               Jesli mamy zbior wejsciowy oraz nie ma w nim zadnej aktywnej i pamieciowej strefy
               alarmowej to nie wysylamy komunikatu, bry nie skasowac nie ma co
            */
            boolean alarmZoneEnabled = false;
            // A zone whose alarm flag is null is skipped regardless of its memory flag; the loop
            // stops at the first zone in alarm or alarm memory. An empty zone list leaves the flag
            // false, so the dialog is shown and no SMS is sent.
            for (Zone zone : profile.getZones()) {
                if (zone.isAlarm() != null && (zone.isAlarm() || zone.isMemoryAlarm())) {
                    alarmZoneEnabled = true;
                    break;
                }
            }
            if (!alarmZoneEnabled) {
                EasyTracker.trackEvent(getContext(), "sms", "alarm_clear", "", 0);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.setTitle(R.string.Uwaga);
                alertDialog.setMessage(R.string.Brak_alarmu_do_skasowania);
                final AlertDialog alert = alertDialog.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            } else {
                EasyTracker.trackEvent(getContext(), "sms", "alarm_clear", "", 1);
                final String phoneNumber = profile.getPhoneNumber();
                final String code = partition.getSms(Partition.SMS_CLEAR);
                // The clear code is sent only when at least one zone reported an alarm or an alarm
                // memory.
                SmsSender.sendSMS(context, phoneNumber, context.getString(R.string.Kasowanie_alemu), code, new StatusTask(context, profile));
            }
        });
    }

    private void prepareRingsView() {
        ringsView = view.findViewById(R.id.ringViews);
        // Both drawables are chosen by the profile's image type; RingsView switches between them
        // depending on whether the state is known.
        ringsView.setKnownStateDrawable(ProfilesHelper.getIcon(getContext(), profile.getImageType(), ProfilesHelper.ImageUsage.CONTROL_KNOWN_STATE));
        ringsView.setUnknownStateDrawable(ProfilesHelper.getIcon(getContext(), profile.getImageType(), ProfilesHelper.ImageUsage.CONTROL_UNKNOWN_STATE));
    }

    private void prepareButtons(ControlViewGroupHelper.TabButtonsAndRings tabButtonsAndRings) {
        // The button diameter is twice the radius plus outline, for example radius 40 px and
        // outline 4 px give (40 + 4) * 2 = 88 px.
        int buttonSizePx = tabButtonsAndRings.getButtonRadiusPx() + tabButtonsAndRings.getButtonOutlinePx();
        buttonSizePx *= 2;
        RelativeLayout.LayoutParams params;

        armImageButton = view.findViewById(R.id.armImageButton);
        // The cast requires the buttons' parent in the layout to be a RelativeLayout. The params
        // are changed in place before the first layout pass.
        params = (RelativeLayout.LayoutParams) armImageButton.getLayoutParams();
        params.width = buttonSizePx;
        params.height = buttonSizePx;
        // Arm and clear-alarm get a red background and disarm gets a green one, each drawn at the
        // same diameter and outline.
        CompatHelper.setBackground(armImageButton, CircularButtonsHelper.getRedBackground(buttonSizePx, tabButtonsAndRings.getButtonOutlinePx()));
        armImageButton.setImageDrawable(CircularButtonsHelper.getStateImage(getContext(), R.drawable.arm));

        disarmImageButton = view.findViewById(R.id.disarmImageButton);
        params = (RelativeLayout.LayoutParams) disarmImageButton.getLayoutParams();
        params.width = buttonSizePx;
        params.height = buttonSizePx;
        CompatHelper.setBackground(disarmImageButton, CircularButtonsHelper.getGreenBackground(getContext(), buttonSizePx, tabButtonsAndRings.getButtonOutlinePx()));
        disarmImageButton.setImageDrawable(CircularButtonsHelper.getStateImage(getContext(), R.drawable.disarm));

        clearAlarmImageButton = view.findViewById(R.id.clearAlarmImageButton);
        params = (RelativeLayout.LayoutParams) clearAlarmImageButton.getLayoutParams();
        params.width = buttonSizePx;
        params.height = buttonSizePx;
        CompatHelper.setBackground(clearAlarmImageButton, CircularButtonsHelper.getRedBackground(buttonSizePx, tabButtonsAndRings.getButtonOutlinePx()));
        clearAlarmImageButton.setImageDrawable(CircularButtonsHelper.getStateImage(getContext(), R.drawable.alarm_on));
    }

    /**
     * Konfiguracja rozkladu kółek na buttonach
     */
    private void prepareButtonsCircularLayout(ControlViewGroupHelper.TabButtonsAndRings tabButtonsAndRings) {
        // Math.asin returns -90..90 degrees; a sine of 0.5 gives 30, so the buttons span from -150
        // to -30 degrees, an arc symmetric around -90.
        double angleDeg = Math.toDegrees(Math.asin(tabButtonsAndRings.getThreeButtonsAngleSin()));
        int buttonsRadiusPx = tabButtonsAndRings.getButtonsRadiusPx();
        CircularLayout buttonsCircularLayout = view.findViewById(R.id.buttonsCircularLayout);
        buttonsCircularLayout.setSettings(
                angleDeg - 180,
                -angleDeg,
                buttonsRadiusPx
        );
    }

    /**
     * Layout dla pierscieni i przyciskow
     */
    private void prepareRingAndButtonsLayout(ControlViewGroupHelper controlViewGroupHelper) {
        FrameLayout ringsAndButtonsFrameLayout = view.findViewById(R.id.ringsAndButtonsFrameLayout);
        ViewGroup.LayoutParams frameLayoutParams = ringsAndButtonsFrameLayout.getLayoutParams();
        ControlViewGroupHelper.TabButtonsAndRings tabButtonsAndRings = controlViewGroupHelper.getTabButtonsAndRings();
        // The frame takes the exact pixel size computed by the shared helper, so this screen
        // matches the other tabs that use the same measurements.
        frameLayoutParams.width = tabButtonsAndRings.getWidth();
        frameLayoutParams.height = tabButtonsAndRings.getHeight();

        // The top padding adds the state bar height to the top margin, so the rings start below
        // the bar.
        ringsAndButtonsFrameLayout.setPadding(
                tabButtonsAndRings.getSideMarginPx(),
                tabButtonsAndRings.getTopMarginPx() + controlViewGroupHelper.getCommonBars().getStateBarHeightPx(),
                tabButtonsAndRings.getSideMarginPx(),
                tabButtonsAndRings.getRingsBottomPaddingPx()
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached while the fragment is visible and detached in onPause before super.onPause, so
        // the presenter only talks to a resumed view.
        MicraApp.class.cast(getActivity().getApplication()).attachPresenter(this);
        Log.i(PartitionsFragment.class.getName(), "PartitionsFragment.onResume");
        EasyTracker.trackPageView(getContext(), getActivity(), "partitions");
    }

    @Override
    public void onPause() {
        MicraApp.class.cast(getActivity().getApplication()).detachPresenter(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Log.i(PartitionsFragment.class.getName(), "PartitionsFragment.onDestroyView");
        super.onDestroyView();
        // The profile is always set by onCreateView, so removing the listener here pairs with the
        // add made there.
        profile.removePropertyChangeListener(propertyChangeListener);
    }

    /**
     * Each button is enabled only when the partition holds a non-null SMS code for that action.
     */
    public void refreshButtons(Partition partition) {
        armImageButton.setEnabled(partition.getSms(Partition.SMS_ARM) != null);
        disarmImageButton.setEnabled(partition.getSms(Partition.SMS_DISARM) != null);
        clearAlarmImageButton.setEnabled(partition.getSms(Partition.SMS_CLEAR) != null);
    }

    @Override
    public PartitionsPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(Presenter presenter) {
        // Throws ClassCastException if any presenter other than a PartitionsPresenter is passed.
        this.presenter = (PartitionsPresenter) presenter;
    }

    @Override
    public void onArmed(Boolean armed) {
        // null maps to UNKNOWN, true to ON and false to OFF.
        if (armed == null) {
            ringsView.setState(RingsView.State.UNKNOWN);
        } else if (armed) {
            ringsView.setState(RingsView.State.ON);
        } else {
            ringsView.setState(RingsView.State.OFF);
        }
    }
}
