/*
 * Feeds a list with the enabled zones followed by blank filler rows, enough to fill a given height
 * at 60dp per row. Each zone row shows a state icon picked by priority, a service icon, the zone
 * name or a numbered fallback, and a checkbox bound to the zone's user selection. Changing the
 * checkbox runs updateOptions. Because row views are recycled between both kinds, each path resets
 * every widget it touches.
 */
package pl.bralelix.android.micracontrol.mainview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.MessageFormat;
import java.util.ArrayList;

import pl.bralelix.android.micracontrol.Log;
import pl.bralelix.android.micracontrol.R;
import pl.bralelix.android.micracontrol.Utils;
import pl.bralelix.android.micracontrol.Zone;

class ZonesAdapter extends BaseAdapter {
    private final Runnable updateOptions;
    private final Context context;
    private final ArrayList<Zone> enabledZones;
    private final LayoutInflater inflater;
    /**
     * Number of blank filler rows appended after the real zones; it is fixed at construction.
     */
    private final int EMPTY_ITEMS_COUNT;

    ZonesAdapter(ArrayList<Zone> enabledZones, LayoutInflater inflater, Context context, Runnable updateOptions,
                 int maxZonesListHeightPx) {
        this.enabledZones = enabledZones;
        this.inflater = inflater;
        this.context = context;
        this.updateOptions = updateOptions;

        // Uses ceil so that a partial row still counts: with 60dp at 150 px, a 500 px height gives
        // ceil(3.33) = 4 blank rows.
        EMPTY_ITEMS_COUNT = (int) Math.ceil((double) maxZonesListHeightPx / Utils.dpToPx(60.0F));
    }

    @Override
    public int getCount() {
        return enabledZones.size() + EMPTY_ITEMS_COUNT;
    }

    @Override
    public Zone getItem(int i) {
        // Positions past the real zones are filler rows and return null, which getView uses to
        // choose the empty layout.
        if (i >= enabledZones.size()) {
            return null;
        }
        return enabledZones.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflated with a null parent, so the root's layout params from XML are not applied.
            view = inflater.inflate(R.layout.zone, null);
        }
        final Zone zone = getItem(i);
        if (zone == null) {
            return getEmptyView(view);
        }
        final ImageView zoneStateImageView = view.findViewById(R.id.image_zone_state);
        String state = null;
        // Priority order: alarm, alarm memory, tamper, bypass, violation, then OK. A null flag
        // never matches, so a zone whose violation flag is null and matches nothing else gets no
        // icon and no state text.
        if (zone.isAlarm() != null && zone.isAlarm()) {
            zoneStateImageView.setImageResource(R.drawable.zone_alarm);
            state = context.getString(R.string.wejscie_alarm);
        } else if (zone.isMemoryAlarm() != null && zone.isMemoryAlarm()) {
            zoneStateImageView.setImageResource(R.drawable.zone_alarm_memory);
            state = context.getString(R.string.wejscie_pamiec_alarmu);
        } else if (zone.isTamper() != null && zone.isTamper()) {
            zoneStateImageView.setImageResource(R.drawable.zone_tamper);
            state = context.getString(R.string.wejscie_sabotaz);
        } else if (zone.isBypassed() != null && zone.isBypassed()) {
            zoneStateImageView.setImageResource(R.drawable.zone_bypass);
            state = context.getString(R.string.wejscie_blokada);
        } else if (zone.isViolation() != null && zone.isViolation()) {
            zoneStateImageView.setImageResource(R.drawable.zone_violation);
            state = context.getString(R.string.wejscie_naruszenie);
        } else if (zone.isViolation() != null && !zone.isViolation()) {
            zoneStateImageView.setImageResource(R.drawable.zone_ok);
            state = context.getString(R.string.wejscie_ok);
        } else {
            zoneStateImageView.setImageDrawable(null);
        }

        final ImageView zoneServiceImageView = view.findViewById(R.id.image_zone_service);
        String service = null;
        // Low battery takes precedence over lost connection; only one service icon is shown.
        if (zone.isLowBattery() != null && zone.isLowBattery()) {
            zoneServiceImageView.setImageResource(R.drawable.zone_battery);
            service = context.getString(R.string.wejscie_slaba_bateria);
        } else if (zone.isLost() != null && zone.isLost()) {
            zoneServiceImageView.setImageResource(R.drawable.zone_no_connect);
            service = context.getString(R.string.wejscie_brak_polaczenia);
        } else {
            zoneServiceImageView.setImageDrawable(null);
        }

        final String zoneState = state;
        final String zoneService = service;

        final View.OnClickListener clickListener = v -> {
            // Shows a dialog only when there is text: a zone in alarm memory with a low battery
            // shows both texts joined by ", ", and a zone with neither does nothing.
            if (zoneState != null || zoneService != null) {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(inflater.getContext());
                alertDialog.setTitle(zone.getName());
                StringBuilder sb = new StringBuilder();
                if (zoneState != null) {
                    sb.append(zoneState);
                }
                if (zoneService != null) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(zoneService);
                }
                alertDialog.setIcon(android.R.drawable.ic_dialog_info);
                alertDialog.setMessage(sb.toString());
                final AlertDialog alert = alertDialog.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            }
        };

        zoneStateImageView.setOnClickListener(clickListener);
        zoneServiceImageView.setOnClickListener(clickListener);
        CheckBox cb = view.findViewById(R.id.zone_checkbox);
        cb.setVisibility(View.VISIBLE);
        // Clearing the listener first stops setChecked from firing the listener left by a recycled
        // row, which would change that row's old zone.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(zone.isUserSelected());
        cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Log.i(ZonesFragment.class.getName(), "On Checked " + zone + " isChecked: " + isChecked);
            zone.setUserSelected(isChecked);
            updateOptions.run();
        });

        String desc = zone.getName();
        if (desc == null || desc.length() == 0) {
            // A null or empty name falls back to the numbered pattern filled with the zone number
            // through MessageFormat.
            desc = MessageFormat.format(context.getString(R.string.Wejscie_numer_pattern), zone.getNumber());
        }
        ((TextView) view.findViewById(R.id.text_zone_name)).setText(desc);

        // A row click toggles the checkbox, which in turn runs the checked listener and so updates
        // the zone and calls updateOptions.
        view.setOnClickListener(v -> cb.toggle());

        return view;
    }

    private View getEmptyView(View item) {
        ImageView zoneStateImageView = item.findViewById(R.id.image_zone_state);
        zoneStateImageView.setImageDrawable(null);
        zoneStateImageView.setOnClickListener(null);

        ImageView zoneServiceImageView = item.findViewById(R.id.image_zone_service);
        zoneServiceImageView.setImageDrawable(null);
        zoneServiceImageView.setOnClickListener(null);

        // INVISIBLE keeps the filler row the same height as a real one; the next real use of the
        // view sets it visible again.
        item.findViewById(R.id.zone_checkbox).setVisibility(View.INVISIBLE);
        ((TextView) item.findViewById(R.id.text_zone_name)).setText(null);
        item.setOnClickListener(null);
        return item;
    }
}
