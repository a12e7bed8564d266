/*
 * Shows a profile's control panel status: firmware info, power, signal level, and icons for
 * tamper, AC, accumulator, event limit and armed state. onCreate loads the profile by its argument
 * id, and onViewCreated renders it and subscribes to the profile's state changes. Each state event
 * re-renders the view while the fragment is added, and onDetach unsubscribes. A reported version
 * below 205 brings up a warning dialog.
 */
package pl.bralelix.android.micracontrol.mainview;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import pl.bralelix.android.micracontrol.Profile;
import pl.bralelix.android.micracontrol.ProfileStore;
import pl.bralelix.android.micracontrol.R;
import pl.bralelix.android.micracontrol.State;

public class StateFragment extends Fragment {

    public class Args {
        static final String PROFILE_ID = "profile";
    }

    public static StateFragment newInstance() {
        return new StateFragment();
    }
    private Profile profile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Falls back to id 0 when no arguments were given.
        int profileId = 0;
        if (args != null) {
            profileId = args.getInt(Args.PROFILE_ID);
        }
        final ProfileStore profileStore = ProfileStore.getDefault(getContext());
        profile = profileStore.find(profileId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_state, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first render uses the current state before the listener starts delivering changes.
        // A view made again (the fragment detached and attached) must not add the listener twice.
        refreshState();
        profile.removePropertyChangeListener(propertyChangeListener);
        profile.addPropertyChangeListener(propertyChangeListener);
    }

    private void refreshState() {
        Log.i(PartitionsFragment.class.getName(), "Refresh state");

        final State state = profile.getState();

        // informacja o nieobslugiwanej wersji
        if (state != null && state.getVersion() < 205) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setTitle(R.string.Uwaga);
            alertDialog.setMessage(R.string.Zaktualizuj_centrale);
            final AlertDialog alert = alertDialog.create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        }

        final View view = getView();
        // refreshState can be reached from the listener when no view exists; in that case only the
        // dialog step runs.
        if (view == null) {
            return;
        }

        final TextView controlPanelFirmwareTextView = view.findViewById(R.id.controlPanelFirmwareTextView);
        final TextView powerValueTextView = view.findViewById(R.id.powerValueTextView);
        final ImageView signalLevelImageView = view.findViewById(R.id.signalLevelImageView);
        final ImageView dcImageView = view.findViewById(R.id.dcImageView);
        final ImageView armStateImageView = view.findViewById(R.id.armStateImageView);
        final ImageView tamperStateImageView = view.findViewById(R.id.tamperStateImageView);
        final ImageView acStateImageView = view.findViewById(R.id.acStateImageView);
        final ImageView accuStateImageView = view.findViewById(R.id.accuStateImageView);
        final ImageView eventLimitStateImageView = view.findViewById(R.id.eventLimitStateImageView);

        // A null state hides every field, including the arm icon; INVISIBLE keeps their layout
        // space so the screen does not shift.
        final int visibility = state == null ? View.INVISIBLE : View.VISIBLE;

        controlPanelFirmwareTextView.setVisibility(visibility);
        powerValueTextView.setVisibility(visibility);
        signalLevelImageView.setVisibility(visibility);
        dcImageView.setVisibility(visibility);
        armStateImageView.setVisibility(visibility);
        tamperStateImageView.setVisibility(visibility);
        acStateImageView.setVisibility(visibility);
        accuStateImageView.setVisibility(visibility);
        eventLimitStateImageView.setVisibility(visibility);

        if (state != null) {
            controlPanelFirmwareTextView.setText(state.getInfo());
            powerValueTextView.setText(state.getPowerValue());
            // getSignalLevelDrawable supplies a drawable resource id, which is resolved against
            // the current context.
            signalLevelImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), state.getSignalLevelDrawable()));

            // Each flag only toggles the icon's selected state, and the drawable decides how
            // selected and unselected look.
            tamperStateImageView.setSelected(state.isTamper());
            acStateImageView.setSelected(state.isTroubleAC());
            accuStateImageView.setSelected(state.isTroubleAccu());
            eventLimitStateImageView.setSelected(state.isEventLimit());
        }

        // The armed state comes from the profile rather than from State; when it is null, the icon
        // keeps the selection from the previous render.
        final Boolean arm = profile.isArm();
        if (arm != null) {
            armStateImageView.setSelected(arm);
        }
    }

    private PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // isAdded ignores events that arrive while the fragment is not attached, for which
            // getContext would be null.
            if (isAdded() && Profile.PROP_STATE.equals(evt.getPropertyName())) {
                refreshState();
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the add in onViewCreated; the remove-then-add there keeps at most one
        // registration.
        profile.removePropertyChangeListener(propertyChangeListener);
    }
}
