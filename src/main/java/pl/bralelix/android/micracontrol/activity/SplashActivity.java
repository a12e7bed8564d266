/*
 * Start screen: sets a gradient background, centres the icon if it and the logo do not fit, and
 * starts a thread that waits five seconds. The thread and touches post messages to a main-thread
 * handler. MSG_PASS runs next, which either posts MSG_GO or asks for the password; MSG_GO opens
 * ProfilesActivity. The password dialog decodes the settings with the entered text when they are
 * not yet loaded, counts wrong entries, and after three offers a factory restore. Typing alone can
 * also unlock, since a text watcher checks each edit.
 */
package pl.bralelix.android.micracontrol.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.nio.charset.Charset;
import java.util.Locale;

import pl.bralelix.android.micracontrol.DisplayUtil;
import pl.bralelix.android.micracontrol.GradientHelper;
import pl.bralelix.android.micracontrol.Log;
import pl.bralelix.android.micracontrol.ProfileStore;
import pl.bralelix.android.micracontrol.R;
import pl.bralelix.android.micracontrol.Restore;
import pl.bralelix.android.micracontrol.Settings;
import pl.bralelix.android.micracontrol.SettingsStore;

/**
 * Widok startowy
 * na koncu uruchamia ProfilesActivity
 */
public class SplashActivity extends AppCompatActivity {

	/**
	 * Handler message codes: MSG_PASS runs next, and MSG_GO opens the profile list.
	 */
	private static final int MSG_GO = 1;
	private static final int MSG_PASS = 0;
	/**
	 * Kept so the restore button and the text watcher can close the dialog currently shown.
	 */
	private AlertDialog passwordDialog;
	/**
	 * Wrong entries counted by showErrorPassword; at three or more the restore button appears in
	 * the next dialog. It is reset to 0 after a correct password.
	 */
	private int passwordErrors = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i(SplashActivity.class.getName(), "Micra Control started "+Locale.getDefault()+" "+Charset.defaultCharset());
		
		if (DisplayUtil.getInches(this) < 7) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		setContentView(R.layout.splash);
		
		RelativeLayout layout = findViewById(R.id.mainLayout);
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

	    GradientDrawable gd = GradientHelper.getGradientDrawable(this, displayMetrics);

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    	layout.setBackground(gd);
	    } else {
	    	layout.setBackgroundDrawable(gd);
	    }
				
		ImageView splashIconImageView = findViewById(R.id.splashIconImageView);
		ImageView bralelixLogoImageView = findViewById(R.id.bralelixLogoImageView);
	    
		RelativeLayout.LayoutParams splashIconImageViewLayoutParams = (RelativeLayout.LayoutParams)splashIconImageView.getLayoutParams();
		RelativeLayout.LayoutParams bralelixLogoImageViewLayoutParams = (RelativeLayout.LayoutParams)bralelixLogoImageView.getLayoutParams();
		
		// If the icon and logo heights plus their margins exceed the screen height, the icon is
		// centred with no margins. The views are not laid out yet, so their heights come from the
		// layout.
		if (displayMetrics.heightPixels < splashIconImageViewLayoutParams.height + 
				splashIconImageViewLayoutParams.topMargin + 
				bralelixLogoImageViewLayoutParams.height + 
				bralelixLogoImageViewLayoutParams.bottomMargin) {
			// Example: a 600 px icon with a 100 px top margin plus a 200 px logo with a 50 px
			// bottom margin need 950 px, so on an 800 px screen the icon is centred.
			splashIconImageViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			splashIconImageViewLayoutParams.setMargins(0, 0, 0, 0);
		}
		
	    // force load
	    SettingsStore.getDefault(this);
		// Starts the five-second wait; SettingsStore has been loaded just before, so next reads
		// settings that are already loaded.
		guard.start();
	}

	/**
	 * Odczekanie na ekranie startowym, po czym przejscie dalej
	 */
	private Thread guard = new Thread() {
		@Override
		public void run() {
			try {
				// An interrupt from onTouchEvent ends the sleep early, and MSG_PASS is still sent,
				// so a tap skips the wait.
				sleep(5000);
			} catch (InterruptedException e) {
				// ignore
			}
			handler.sendEmptyMessage(MSG_PASS);
		}
	};

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may show
	 * dialogs and start activities.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A splash left with back before its delay ends opens nothing.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case MSG_PASS:
				next();
				break;
			case MSG_GO:
				goToList();
				break;
			}
		}
		
	};

	/**
	 * Dalej
	 */
	protected void next() {
		try {
			// A null result or a set password both lead to the password dialog; only loaded
			// settings without a password go straight to the list.
			Settings settings = SettingsStore.getDefault(this).getSettings();
			// jezeli settings jest null, to znaczy ze uzytkownik podaje haslo
			if (settings != null && !settings.isPassword()) {
				handler.sendEmptyMessage(MSG_GO);
			} else {
				Log.d(SplashActivity.class.getName(), settings == null ? "Nierozkodowany plik" : "Haslo ustawione");
				showUnsetPassword();
			}
		} catch (Throwable e) {
			Log.e(SplashActivity.class.getName(), e.getMessage(), e);
		}
	}

	private void showUnsetPassword() {
		View textEntryView = View.inflate(this, R.layout.password_set, null);
		final View passwordFieldOld = textEntryView.findViewById(R.id.passwordTextOld);
		final TextView passwordFieldNew = textEntryView.findViewById(R.id.passwordTextNew);
	    passwordFieldOld.setVisibility(View.GONE);
	    
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.Haslo);
		builder.setView(textEntryView);
		
		// po kilku blednych haslach mozliwe przywrocenie ustawien fabrycznych
		if (this.passwordErrors >= 3) {
			Button button = textEntryView.findViewById(R.id.SecureButtonRestore);
		    button.setVisibility(View.VISIBLE);
		    button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
					builder.setMessage(R.string.CzyNaPewnoPrzywrocicUstawieniaFabryczne);

					// Declining or dismissing the confirmation reopens a fresh password dialog,
					// because the original one is cancelled below.
					builder.setNegativeButton(android.R.string.no, (di, which) -> showUnsetPassword());
					builder.setOnCancelListener(di -> showUnsetPassword());
					builder.setPositiveButton(android.R.string.yes, (di, which) -> {
						// Restores defaults and opens the list without any password check.
						new Restore().restore(SplashActivity.this);
						handler.sendEmptyMessage(MSG_GO);
					});
					
					builder.show();
					SplashActivity.this.passwordDialog.cancel();
				}
			});
		}
		
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String password = passwordFieldNew.getText().toString();
				if (password.length() == 0) {
					// An empty entry is tried as the same default literal that SettingsActivity
					// stores when the password is removed.
					password = "12345";
				}
				// w celu wpisania hasla
				Settings settings = SettingsStore.getDefault(SplashActivity.this).getSettings();
				if (settings == null) {
					// Settings that could not be decoded are decoded with the entered password; a
					// wrong password leaves them null and counts as an error.
					settings = SettingsStore.getDefault(SplashActivity.this).getSettings(SplashActivity.this, password);
				}
				if (settings != null && password.equals(settings.getPassword())) {
					handler.sendEmptyMessage(MSG_GO);
					passwordErrors = 0;
				} else {
					showErrorPassword();
				}
			}
		});

		passwordDialog = builder.show();
	    
		// Each edit tries to decode the settings with the current text, so a correct password
		// unlocks without pressing OK, and the dialog is dismissed first.
		passwordFieldNew.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// nothing
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// nothing
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String password = passwordFieldNew.getText().toString();
				Settings settings = SettingsStore.getDefault(SplashActivity.this).getSettings(SplashActivity.this, password);
				if (settings != null && password.equals(settings.getPassword())) {
					passwordDialog.dismiss();
					handler.sendEmptyMessage(MSG_GO);
					passwordErrors = 0;
				}
			}
		});
	}

	/**
	 * Kontynuacja dzialania, uruchomienie listy profili
	 */
	protected void goToList() {
		ProfileStore.getDefault(SplashActivity.this);
		startActivity(new Intent(SplashActivity.this, ProfilesActivity.class));	
	}
	

	/**
	 * Powiadomienie o zlym podanym hasle
	 */
	private void showErrorPassword() {
		// Incremented before showing the message, so the third error already makes the restore
		// button appear in the dialog that follows.
		this.passwordErrors++;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// OK or cancel reopens the password dialog with the updated error count.
		builder.setPositiveButton(R.string.OK, (di, which) -> showUnsetPassword());

		builder.setTitle(getTitle());
		builder.setMessage(R.string.Bledne_haslo);
		builder.setOnCancelListener(di -> showUnsetPassword());

		builder.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The first release interrupts the waiting thread, which then posts MSG_PASS itself, and
		// clears the reference. Each later release posts MSG_PASS directly, which runs next again.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (guard != null) {
				this.guard.interrupt();
				this.guard = null;				
			} else {
				handler.sendEmptyMessage(MSG_PASS);
			}
		}

		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only delegates, so back and other keys keep their default handling; a splash that
		// finishes this way is ignored by handleMessage.
		return super.onKeyDown(keyCode, event);
	}

}
