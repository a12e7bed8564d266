/*
 * Restores stored settings and then profiles through their default stores; on any failure it shows
 * an alert and returns false instead of throwing.
 */
package pl.bralelix.android.micracontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class Restore {
	public boolean restore(final Activity activity) {
		boolean ret = true;
		try {
			SettingsStore.getDefault(activity).restore(activity);
			// If the settings restore throws, the profile restore is skipped.
			ProfileStore.getDefault(activity).restore(activity);
		} catch (Exception e) {
			Log.e(Restore.class.getName(), e.getMessage(), e);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.setTitle(activity.getTitle());
			String message = e.getMessage();
			// An exception without a message falls back to its class name, such as
			// NullPointerException.
			if (message == null) {
				message = e.getClass().getSimpleName();
			}
			builder.setMessage(activity.getString(R.string.Blad_podczas_zapisywania_danych) + " : " + message);
			builder.show();

			ret = false;
		}

		return ret;
	}
}
