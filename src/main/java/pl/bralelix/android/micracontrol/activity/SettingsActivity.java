/*
 * Preference screen whose password checkbox is the only setting handled in code. Changing it fires
 * onSharedPreferenceChanged, which opens the set dialog when no password is stored and the unset
 * dialog otherwise. Each dialog updates the Settings object, saves settings and profiles through
 * saveAllData, and ends by calling refresh. refresh resets the checkbox to the real password state
 * while the listener is unregistered, so that reset does not reopen a dialog.
 */
package pl.bralelix.android.micracontrol.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;


import java.io.IOException;

import pl.bralelix.android.micracontrol.DisplayUtil;
import pl.bralelix.android.micracontrol.Log;
import pl.bralelix.android.micracontrol.ProfileStore;
import pl.bralelix.android.micracontrol.R;
import pl.bralelix.android.micracontrol.Settings;
import pl.bralelix.android.micracontrol.SettingsStore;
import pl.bralelix.android.micracontrol.ToolbarHelper;

/**
 * Ustawienia programu
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Id for onCreateDialog, shown by the password dialogs when the entries do not match.
	 */
	private static final int DIALOG_PASSWORD_ERROR = 1;
	/**
	 * Preference key of the password checkbox in R.xml.settings; it is both looked up in refresh
	 * and matched in onSharedPreferenceChanged.
	 */
	private static final String TAG_PASS = "check_password";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (DisplayUtil.getInches(this) < 7) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		setContentView(R.layout.activity_settings);
		addPreferencesFromResource(R.xml.settings);

		ToolbarHelper.prepareOnlyToolbar(findViewById(R.id.toolbar), this);

		// Syncs the checkbox with the stored password state and registers this activity as the
		// preference listener.
		refresh();
	}

	@Override
	protected void onDestroy() {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
		// Pairs with the registration in refresh, so a destroyed activity no longer receives
		// preference changes.
		shared.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DIALOG_PASSWORD_ERROR is built; any other id returns null.
		switch (id) {
			case DIALOG_PASSWORD_ERROR:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				
				builder.setTitle(getTitle());
				builder.setMessage(R.string.Rozne_hasla);
				
				return builder.create();
		}
		return null;
	}

	/**
	 * Both fields must match: the field named old acts as the confirmation of the new password
	 * here. An empty new field, or a failed save, leaves the password unchanged in storage, and
	 * refresh then puts the checkbox back.
	 */
	private void showSetPassword() {
		LayoutInflater factory = LayoutInflater.from(this);
		final Settings settings = SettingsStore.getDefault(this).getSettings();

		final View textEntryView = factory.inflate(R.layout.password_set, null);
		final TextView newPasswordField = textEntryView.findViewById(R.id.passwordTextNew);
		final TextView oldPasswordField = textEntryView.findViewById(R.id.passwordTextOld);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.Haslo);
		builder.setView(textEntryView);

		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if (newPasswordField.getText().length() != 0) {

					if (newPasswordField.getText().toString().equals(oldPasswordField.getText().toString())) {							
						try {
							String oldPass = "12345";
							String newPass = newPasswordField.getText().toString();
							// Set on the shared Settings before saving, so saveAllData writes the
							// new value.
							settings.setPassword(newPass);
							saveAllData(oldPass, newPass);
							showConfirmSetPassword();
						} catch (IOException e) {
							showErrorSave(e);
						}
					} else {
						showDialog(DIALOG_PASSWORD_ERROR);
					}
				}
				// Runs after every outcome, so cancelling, mismatch or an empty entry returns the
				// checkbox to the stored state instead of leaving the user's toggle.
				refresh();
			}
		});

		builder.setNegativeButton(R.string.Anuluj, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The user's toggle already changed the preference, so cancelling must restore the
				// checkbox too.
				refresh();
			}
		});
		
		builder.show();
		
	}
	
	/**
	 * @throws IOException 
	 * 
	 */
	protected void saveAllData(String oldPass, String newPass) throws IOException {
		// Settings are saved before profiles; if settings saving throws, the profiles are not
		// saved.
		SettingsStore.getDefault(this).save(this);
		ProfileStore.getDefault(this).save(this);
	}

	/**
	 * Only one field is shown; its text must equal the current password. On a match the same fixed
	 * literal used by showSetPassword is stored as the password and everything is saved again.
	 */
	private void showUnsetPassword() {
		LayoutInflater factory = LayoutInflater.from(this);
		final Settings settings = SettingsStore.getDefault(this).getSettings();
				
		final View textEntryView = factory.inflate(R.layout.password_set, null);
		final View passwordFieldOld = textEntryView.findViewById(R.id.passwordTextOld);
		final TextView passwordFieldNew = textEntryView.findViewById(R.id.passwordTextNew);
	    passwordFieldOld.setVisibility(View.GONE);
	    
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.Haslo);
		builder.setView(textEntryView);

		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String oldPass = settings.getPassword();
				if (passwordFieldNew.getText().toString().equals(oldPass)) {
					try {		
						settings.setPassword("12345");
						saveAllData(oldPass, "12345");
						showConfirmUnsetPassword();
					} catch (IOException e) {
						showErrorSave(e);
					}
				} else {
					showDialog(DIALOG_PASSWORD_ERROR);
				}
				refresh();
			}
		});
		builder.setNegativeButton(R.string.Anuluj, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				refresh();
			}
		});
		
	    builder.show();
	    
	}

	private void showConfirmSetPassword() {
		Toast toast = Toast.makeText(this, this.getString(R.string.Haslo_zapisane), Toast.LENGTH_LONG);
		float density = getResources().getDisplayMetrics().density;
		// Places the toast 30 dp below the top; with density 2.0 that is 60 px.
		toast.setGravity(Gravity.TOP, 0, (int)(30.0f*density));
		toast.show();
	}

	private void showConfirmUnsetPassword() {
		Toast toast = Toast.makeText(this, this.getString(R.string.Haslo_usuniete), Toast.LENGTH_LONG);
		float density = getResources().getDisplayMetrics().density;
		toast.setGravity(Gravity.TOP, 0, (int)(30.0f*density));
		toast.show();
	}

	private void showErrorSave(Exception e) {
		String message = e.getMessage();
		if (message == null) {
			message = e.getClass().getSimpleName();
		}
		Log.e(SettingsActivity.class.getName(), message, e);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		builder.setTitle(getTitle());
		// The error text is appended directly to the localized prefix.
		builder.setMessage(getString(R.string.Blad_podczas_zapisywania_danych)+message);
		
		builder.show();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Fires when the user toggles the checkbox; the stored isPassword state, not the new
		// checkbox value, decides which dialog opens.
		if (key.equals(TAG_PASS)) {
			if (!SettingsStore.getDefault(this).getSettings().isPassword()) {
				showSetPassword();
			} else {
				showUnsetPassword();
			}
		}
	}
	
	private void refresh() {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
	    // Unregistering first stops setChecked, which writes the preference, from firing
	    // onSharedPreferenceChanged and opening a dialog again.
	    shared.unregisterOnSharedPreferenceChangeListener(this);
		CheckBoxPreference passwordPref = (CheckBoxPreference)getPreferenceScreen().findPreference(TAG_PASS);
		passwordPref.setChecked(SettingsStore.getDefault(this).getSettings().isPassword());
	    shared.registerOnSharedPreferenceChangeListener(this);
	}
}
