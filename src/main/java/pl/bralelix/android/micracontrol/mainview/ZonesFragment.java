/*
 * Shows the enabled zones of one alarm profile in a list where the user can select them, and sends
 * SMS commands to bypass or unbypass the selected zones. onCreateView loads the profile, keeps
 * only the zones whose type is not disabled, registers the fragment as a profile listener and
 * builds the adapter. Views are sized from the application's shared tab-button geometry. The
 * bypass and unbypass menu items are enabled by updateOptions, which the adapter also calls back.
 * onOptionsItemSelected either refuses with a dialog or sends the SMS. onCreateView must run
 * before the menu or property callbacks, because it sets profile, enabledZones and zonesAdapter.
 */
package pl.bralelix.android.micracontrol.mainview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

import pl.bralelix.android.micracontrol.CompatHelper;
import pl.bralelix.android.micracontrol.EasyTracker;
import pl.bralelix.android.micracontrol.Log;
import pl.bralelix.android.micracontrol.Profile;
import pl.bralelix.android.micracontrol.ProfileStore;
import pl.bralelix.android.micracontrol.R;
import pl.bralelix.android.micracontrol.SmsSender;
import pl.bralelix.android.micracontrol.StatusTask;
import pl.bralelix.android.micracontrol.Zone;
import pl.bralelix.android.micracontrol.application.MicraApp;

/**
 * Fragment listing the zones of a profile, with bypass and unbypass options.
 */
public class ZonesFragment extends Fragment implements PropertyChangeListener {

    /**
     * Bundle key under which onCreateView reads the int id of the profile to show.
     */
    public class Args {
        static final String PROFILE_ID = "profile";
    }


    /**
     * Zones of the profile with a non-zero type.
     */
    private ArrayList<Zone> enabledZones;

    /**
     * Profile of container Micra.
     */
    private Profile profile;

    /**
     * Kept from onCreateView so that onOptionsItemSelected can use its context for dialogs and SMS
     * sending.
     */
    private LayoutInflater inflater;

    /**
     * Wraps enabledZones itself, so selection changes made on the zone objects show up after
     * refreshList notifies it.
     */
    private ZonesAdapter zonesAdapter;

    /**
     * These stay null until onCreateOptionsMenu runs, and updateOptions skips them while null.
     */
    private MenuItem bypassOption;
    private MenuItem unbypassOption;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(ZonesFragment.class.getName(), "ZonesFragment.onDestroyView");
        // Undoes the registration made in onCreateView, so profile changes no longer call
        // refreshList on an adapter whose view is gone.
        profile.removePropertyChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(ZonesFragment.class.getName(), "ZonesFragment.onResume");

        EasyTracker.trackPageView(getContext(), getActivity(), "zones");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(ZonesFragment.class.getName(), "ZonesFragment.onCreateView");

        this.inflater = inflater;

        View v = inflater.inflate(R.layout.fragment_zones, container, false);

        final Bundle args = getArguments();
        // Without arguments a fresh profile from Profile.create() is shown instead of a stored
        // one.
        if (args != null) {
            this.profile = ProfileStore.getDefault(inflater.getContext()).find(args.getInt(Args.PROFILE_ID));
        } else {
            this.profile = Profile.create();
        }


        // The zones are filtered once here. Later profile events only redraw the list and do not
        // filter it again.
        enabledZones = new ArrayList<Zone>();
        for (Zone z : this.profile.getZones()) {
            if (z.getType() != Zone.TYPE_DISABLED)
                enabledZones.add(z);
        }

        this.profile.addPropertyChangeListener(this);

        // The same geometry object drives the list margin, the background and the bottom filter,
        // so all three line up above the tab buttons.
        ControlViewGroupHelper.TabButtonsAndRings tabButtonsAndRings = ((MicraApp) getActivity().getApplication()).getControlViewGroupHelper().getTabButtonsAndRings();

        initBackground(v, tabButtonsAndRings);
        initBottomFilter(v, tabButtonsAndRings);

        ListView zonesList = v.findViewById(R.id.list_zones);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) zonesList.getLayoutParams();
        lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, tabButtonsAndRings.getTabButtonsBaseBottomPaddingPx());

        // The updateOptions callback lets selection changes in a row re-evaluate the menu items.
        // The last argument is the tab-button diameter, twice its radius.
        zonesAdapter = new ZonesAdapter(enabledZones, inflater, getContext(), this::updateOptions, tabButtonsAndRings.getTabButtonRadiusPx() * 2);
        zonesList.setAdapter(zonesAdapter);


        refreshList();

        setHasOptionsMenu(true);
        // The menu items may not exist yet at this point. onCreateOptionsMenu calls updateOptions
        // again once they do.
        updateOptions();
        return v;
    }

    private void initBottomFilter(View v, ControlViewGroupHelper.TabButtonsAndRings tabButtonsAndRings) {
        View bottomFilter = v.findViewById(R.id.bottomFilter);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bottomFilter.getLayoutParams();
        // The filter is three tab-button radii tall, so a 40 px radius gives 120 px.
        lp.height = tabButtonsAndRings.getTabButtonRadiusPx() * 3;
        lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, tabButtonsAndRings.getTabButtonsBaseBottomPaddingPx());
        // Uses the same half-circle drawable as the background, with the added white colour and
        // true flag.
        CompatHelper.setBackground(bottomFilter, new HalfCircleAndRectDrawable(tabButtonsAndRings.getBiggerRingRadiusPx(), ContextCompat.getColor(getContext(), R.color.outerRing), Color.WHITE, true));
    }

    private void initBackground(View v, ControlViewGroupHelper.TabButtonsAndRings tabButtonsAndRings) {
        View background = v.findViewById(R.id.background);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) background.getLayoutParams();
        lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, tabButtonsAndRings.getTabButtonsBaseBottomPaddingPx());
        CompatHelper.setBackground(background, new HalfCircleAndRectDrawable(tabButtonsAndRings.getBiggerRingRadiusPx(), ContextCompat.getColor(getContext(), R.color.outerRing)));
    }


    /**
     * Bypass and unbypass each need their SMS code. Both also need at least one selected zone,
     * and with neither code set both stay disabled.
     */
    private void updateOptions() {
        final boolean bypassSmsSet = this.profile.getSms(Profile.SMS_BYPASS) != null;
        final boolean unbypassSmsSet = this.profile.getSms(Profile.SMS_UNBYPASS) != null;
        // If neither code is set, the selection scan is skipped and both items are disabled.
        final boolean smsOk = bypassSmsSet || unbypassSmsSet;


        if (smsOk) {
            boolean selected = false;
            for (Zone zone : enabledZones) {
                if (zone.isUserSelected()) {
                    selected = true;
                    break;
                }
            }

            // For example, with the bypass code set, the unbypass code null and one zone selected,
            // this gives bypass enabled and unbypass disabled.
            updateOptions(selected && bypassSmsSet, selected && unbypassSmsSet);
        } else {
            updateOptions(false, false);
        }
    }

    private void updateOptions(boolean bypassEnabled, boolean unbypassEnabled) {
        if (bypassOption != null) {
            bypassOption.setEnabled(bypassEnabled);
            // Checkability follows the enabled state, so a disabled item is also not checkable.
            bypassOption.setCheckable(bypassEnabled);
        }
        if (unbypassOption != null) {
            unbypassOption.setEnabled(unbypassEnabled);
            unbypassOption.setCheckable(unbypassEnabled);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.zones_menu, menu);
        this.bypassOption = menu.findItem(R.id.menu_zonesBypass);
        this.unbypassOption = menu.findItem(R.id.menu_zonesUnbypass);
        // Sets the fresh items to match the current selection and SMS codes.
        updateOptions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        final Context ctx = this.inflater.getContext();
        final String phoneNumber = this.profile.getPhoneNumber();
        // The armed state comes only from the first partition, so the profile must have at least
        // one partition. A null result means unknown and is treated as not armed.
        final Boolean armed = this.profile.getPartitions().get(0).isArm();

        if (id == R.id.menu_zonesBypass) {
            // getSelectedZones also clears the selection, so the chosen zones are used up whether
            // an SMS is sent or a dialog refuses.
            final ArrayList<Zone> selectedZones = getSelectedZones();
            boolean selectedZonesBypassed = false;
            for (Zone z : selectedZones) {
                // A zone whose bypass state is null counts as not bypassed here.
                if (z.isBypassed() != null && z.isBypassed()) {
                    selectedZonesBypassed = true;
                    break;
                }
            }

            final String selectedZonesNumbers = getZoneNumbers(selectedZones);

            // The armed check comes before the bypass check. Refusals are still tracked, with a
            // value of 0 instead of the zone count.
            if (armed != null && armed) {
                EasyTracker.trackEvent(getContext(), "sms", "zones_bypass", selectedZonesNumbers, 0);

                AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                final AlertDialog d;
                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.setTitle(R.string.Uwaga);
                alert.setMessage(R.string.Brak_mozliwosci_blokowania_wejsc_przy_wlaczonym_systemie);
                d = alert.create();
                d.setCanceledOnTouchOutside(true);
                d.show();
            } else if (selectedZonesBypassed) {
                EasyTracker.trackEvent(getContext(), "sms", "zones_bypass", selectedZonesNumbers, 0);

                AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                final AlertDialog d;
                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.setTitle(R.string.Uwaga);
                alert.setMessage(R.string.Brak_mozliwosci_blokowania_zablokowanych_wejsc);
                d = alert.create();
                d.setCanceledOnTouchOutside(true);
                d.show();
            } else {
                EasyTracker.trackEvent(getContext(), "sms", "zones_bypass", selectedZonesNumbers, selectedZones.size());

                // The body is the bypass code, then the zone list, each followed by "=".
                // For zones 3 and 7 it is the bypass code followed by "=3,7=".
                String body = String.format("%s=%s=", this.profile.getSms(Profile.SMS_BYPASS), selectedZonesNumbers);
                // The notice text is built by inserting the zone list into the localized template.
                // StatusTask receives the profile so the send can be tied to it.
                SmsSender.sendSMS(ctx, phoneNumber, MessageFormat.format(ctx.getString(R.string.Blokowanie_wejsc), selectedZonesNumbers), body, new StatusTask(ctx, this.profile));
            }
            return true;
        } else if (id == R.id.menu_zonesUnbypass) {
            final ArrayList<Zone> selectedZones = getSelectedZones();
            // Only an explicit false breaks the loop, so zones with an unknown state count as
            // bypassed. Zones 2 (true) and 5 (null) still allow the SMS. An empty selection also
            // leaves this true.
            boolean allZonesBypassed = true;
            for (Zone z : selectedZones) {
                if (z.isBypassed() != null && !z.isBypassed()) {
                    allZonesBypassed = false;
                    break;
                }
            }

            final String selectedZonesNumbers = getZoneNumbers(selectedZones);

            if (armed != null && armed) {
                EasyTracker.trackEvent(getContext(), "sms", "zones_unbypass", selectedZonesNumbers, 0);

                AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                final AlertDialog d;
                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.setTitle(R.string.Uwaga);
                alert.setMessage(R.string.Brak_mozliwosci_odblokowania_wejsc_przy_wlaczonym_systemie);
                d = alert.create();
                d.setCanceledOnTouchOutside(true);
                d.show();
            } else if (!allZonesBypassed) {
                EasyTracker.trackEvent(getContext(), "sms", "zones_unbypass", selectedZonesNumbers, 0);

                AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                final AlertDialog d;
                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.setTitle(R.string.Uwaga);
                alert.setMessage(R.string.Brak_mozliwosci_odblokowania_niezablokowanych_wejsc);
                d = alert.create();
                d.setCanceledOnTouchOutside(true);
                d.show();
            } else {
                EasyTracker.trackEvent(getContext(), "sms", "zones_unbypass", selectedZonesNumbers, selectedZones.size());

                // Same body layout as bypass, but with the unbypass code.
                String body = String.format("%s=%s=", this.profile.getSms(Profile.SMS_UNBYPASS), selectedZonesNumbers);
                SmsSender.sendSMS(ctx, phoneNumber, MessageFormat.format(ctx.getString(R.string.Odlobkowywanie_wejsc), selectedZonesNumbers), body, new StatusTask(ctx, this.profile));
            }
            return true;
        } else if (id == R.id.menu_zonesSelectAll) {
            for (Zone zone : enabledZones) {
                // Only enabled zones are touched, so disabled zones never become selected.
                zone.setUserSelected(true);
            }
            refreshList();
            // The menu is re-evaluated because selecting everything may enable bypass or unbypass.
            updateOptions();
            return true;
        } else if (id == R.id.menu_zonesDeselectAll) {
            for (Zone zone : enabledZones) {
                zone.setUserSelected(false);
            }
            refreshList();
            updateOptions();
            return true;
        }

        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void refreshList() {
        zonesAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the selected enabled zones in list order and clears their selection on the way. The
     * list is then redrawn and the menu updated, which leaves both SMS items disabled.
     */
    private ArrayList<Zone> getSelectedZones() {
        ArrayList<Zone> selZones = new ArrayList<Zone>();
        for (Zone zone : enabledZones) {
            if (zone.isUserSelected()) {
                selZones.add(zone);
                zone.setUserSelected(false);
            }
        }
        refreshList();
        updateOptions();
        return selZones;
    }

    /**
     * Joins zone numbers with commas and no trailing separator, for example zones 3 and 7 give
     * "3,7". An empty list gives an empty string.
     */
    private String getZoneNumbers(ArrayList<Zone> selectedZones) {
        StringBuilder selectedZonesNumbers = new StringBuilder();
        for (Iterator<Zone> i = selectedZones.iterator(); i.hasNext(); ) {
            Zone zone = i.next();
            selectedZonesNumbers.append(zone.getNumber());

            if (i.hasNext()) {
                selectedZonesNumbers.append(",");
            }
        }
        return selectedZonesNumbers.toString();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Zone and configuration changes both only redraw the existing rows. enabledZones is not
        // rebuilt, so a zone whose type changes stays in or out of the list as before.
        if (Profile.PROP_ZONES.equals(evt.getPropertyName())) {
            refreshList();
        } else if (Profile.PROP_CONFIG.equals(evt.getPropertyName())) {
            refreshList();
        }
    }
}
