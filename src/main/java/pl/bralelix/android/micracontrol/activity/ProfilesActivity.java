/*
 * Lists the stored profiles and is the hub for opening, adding, editing, deleting and configuring
 * them. A static ProfileStore is loaded in onCreate and reloaded in onStart, then shared by the
 * click handlers and the inner adapter. A list row's id is its position, and handlers use it as
 * the store index. An empty store still shows one placeholder row, which starts adding a profile
 * when tapped. The options menu opens SettingsActivity. The context menu downloads a configuration
 * by SMS, opens the editor or deletes the profile and saves the store.
 */
package pl.bralelix.android.micracontrol.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Locale;

import pl.bralelix.android.micracontrol.ConfigTask;
import pl.bralelix.android.micracontrol.DisplayUtil;
import pl.bralelix.android.micracontrol.EasyTracker;
import pl.bralelix.android.micracontrol.Log;
import pl.bralelix.android.micracontrol.Profile;
import pl.bralelix.android.micracontrol.ProfileEditActivity;
import pl.bralelix.android.micracontrol.ProfileStore;
import pl.bralelix.android.micracontrol.ProfilesHelper;
import pl.bralelix.android.micracontrol.ProgressInfo;
import pl.bralelix.android.micracontrol.R;
import pl.bralelix.android.micracontrol.SettingsStore;
import pl.bralelix.android.micracontrol.SmsSender;
import pl.bralelix.android.micracontrol.ToolbarHelper;
import pl.bralelix.android.micracontrol.mainview.MainActivity;

public class ProfilesActivity extends AppCompatActivity {
    private static final String TAG = ProfilesActivity.class.getSimpleName();
    
	/**
	 * Shared by the activity and ProfileAdapter; it is set again on every onCreate and onStart, so
	 * it holds what the store returned most recently.
	 */
	private static ProfileStore profiles;
	/**
	 * Set in onCreate; the delete error dialog uses it as its context.
	 */
	private static ProfilesActivity instance;

	public static ProfilesActivity getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DisplayUtil.getInches(this) < 7) {
			setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		String licencja = Locale.getDefault().getCountry();
		Log.e(TAG, licencja);

		instance = this;

		setContentView(R.layout.activity_profiles);

		ToolbarHelper.prepare(findViewById(R.id.toolbar), this);

		FloatingActionButton fab = findViewById(R.id.plusFloatingActionButton);
		fab.setOnClickListener(view -> onAddProfile());

		ListView listView = findViewById(R.id.ListView);
		// id equals position, because ProfileAdapter.getItemId returns the position. With an empty
		// store the only row is the placeholder, so the tap goes to adding instead of indexing the
		// store.
		listView.setOnItemClickListener((parent, view, position, id) -> {
			if (profiles.getSize() == 0) {
				onAddProfile();
			} else {
				Intent intent = new Intent(ProfilesActivity.this, MainActivity.class);

				Profile profile = profiles.get((int) id);
				Log.i(ProfilesActivity.class.getName(), "Selected "+profile.getName());
				intent.putExtra(Profile.PARAM_PROFILE, profile.getId());

				startActivity(intent);
			}
		});

		// onCreateContextMenu inflates the menu only when profiles exist, so long-pressing the
		// placeholder row shows nothing.
		registerForContextMenu(listView); // menu kontekstowe z listy

		// force load
		SettingsStore.getDefault(this);
		profiles = ProfileStore.getDefault(this);
		EasyTracker.trackEvent(this, "profiles", "size", "", profiles.getSize());

		refreshList();
	}

	@Override
	protected void onStart() {
		// force load
		SettingsStore.getDefault(this);
		// Reloading before refreshList lets profiles added or edited in ProfileEditActivity appear
		// when this activity returns to the foreground.
		profiles = ProfileStore.getDefault(this);
		super.onStart();
		refreshList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ProgressInfo.recovery(this);
	}

	/**
	 * Odświeżenie listy zawartości
	 */
	private void refreshList() {
		ListView listView = findViewById(R.id.ListView);
		// A fresh adapter is set each time instead of notifying the old one; the adapter reads the
		// static store, so any reload is picked up.
		listView.setAdapter(new ProfileAdapter(getLayoutInflater()));
	}

	/**
	 * Menu z ustawieniami
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.settings_menu, menu);
		// poziomo
		try {
			// Reaches through reflection into the menu's private callback and then its enclosing
			// instance (this$0), treated as the toolbar's ActionMenuView, and sets its gravity to
			// end and vertical centre. If either field name is not found, the error is logged and
			// the menu is still shown.
			Field field = menu.getClass().getDeclaredField("mCallback");
			field.setAccessible(true);
			// MenuBuilder
			MenuBuilder.Callback callback = (MenuBuilder.Callback)field.get(menu);

			Field field2 = callback.getClass().getDeclaredField("this$0");
			field2.setAccessible(true);

			ActionMenuView actionMenuView = (ActionMenuView)field2.get(callback);
			Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams)actionMenuView.getLayoutParams();
			layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
		} catch (IllegalAccessException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (NoSuchFieldException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The placeholder row of an empty store gets no context menu, so the handlers below always
		// index a real profile.
		if (profiles.getSize() > 0) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.main_context_menu, menu);
		}
	}

	/**
	 * Dodawanie nowego profilu
	 */
	private void onAddProfile() {
		startActivity(new Intent(this, ProfileEditActivity.class));
	}
	
	/**
	 * Obsługa elementów menu ustawień
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menuItemPreferences) {
			startActivity(new Intent(ProfilesActivity.this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Obsługa elementów menu kontekstowego
	 * 
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// info.id is the row position (see getItemId), used as the store index.
		AdapterView.AdapterContextMenuInfo info =  (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Profile profile = profiles.get((int) info.id);
		Log.i(ProfilesActivity.class.getName(), "Selected "+profile.getName());

		if (item.getItemId() == R.id.menu_downloadConfiguration) {
			// Sends the READ_SETTINGS command to the profile's phone number; ConfigTask receives
			// the progress and result for this profile.
			SmsSender.sendSMS(this, profile.getPhoneNumber(),
					this.getString(R.string.Pobieranie_konfiguracji),
					"READ_SETTINGS", new ConfigTask(this, profile));
			return true;
		} else if (item.getItemId() == R.id.menuItemEdit) {
			Intent intent = new Intent(this, ProfileEditActivity.class);
			intent.putExtra(Profile.PARAM_PROFILE, profile.getId());
			startActivity(intent);
			return true;
		} else if (item.getItemId() == R.id.menuItemDelete) {
			// The in-memory removal stands even if saving fails; the list is refreshed either way,
			// so the row disappears while the file may still hold it.
			profiles.remove(profile);
			try {
				profiles.save(this);
			} catch (IOException e) {
				Log.e(ProfilesActivity.class.getName(), e.getMessage(), e);
				String title = getString(R.string.Blad_podczas_zapisywania_danych);
				String message = e.getMessage();
				// Exceptions without a message fall back to their class name, so the dialog is
				// never blank.
				if (message == null) {
					message = e.getClass().getSimpleName();
				}

				new AlertDialog.Builder(ProfilesActivity.getInstance())
					.setTitle(title).setMessage(message).show();
			}
			refreshList();
			return true;
		}
		return super.onOptionsItemSelected(item);	
	}

	private class ProfileAdapter extends BaseAdapter { 

		private LayoutInflater inflater;
		
		public ProfileAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			// One row when empty, so the placeholder row can be shown; otherwise one row per
			// profile.
			if (profiles.getSize() == 0) {
				return 1;
			}
			return profiles.getSize();
		}
		
		@Override
		public Object getItem(int position) {
			return profiles.getSize();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The layout is chosen by the store state when a row is first inflated; recycled views
			// keep the layout they were inflated with.
			if (convertView == null) {
				if (profiles.getSize() == 0) {
					convertView = inflater.inflate(R.layout.profile_empty_row, null);
					TextView textView = convertView.findViewById(R.id.ProfileEmptyRowText);
					textView.setText(inflater.getContext().getString(R.string.ListaProfili_BrakCentral));
				} else {
					convertView = inflater.inflate(R.layout.profile_row, null);
				}
			}

			// Fills the row only when profiles exist; any exception while loading the profile or
			// its icon writes its message into the phone number field instead.
			if (profiles.getSize() > 0) {
				ImageView iconImageView = convertView.findViewById(R.id.iconImageView);
				TextView nameTextView = convertView.findViewById(R.id.nameTextView);
				TextView phoneNumberTextView = convertView.findViewById(R.id.phoneNumberTextView);

				try {
					Profile profile = profiles.get(position);
					iconImageView.setImageDrawable(ProfilesHelper.getIcon(convertView.getContext(), profile.getImageType(), ProfilesHelper.ImageUsage.LIST));
					nameTextView.setText(profile.getName());
					phoneNumberTextView.setText(profile.getPhoneNumber());
				} catch (Exception e) {
					phoneNumberTextView.setText(e.getMessage());
				}
			}

			return convertView;
		}
	
	}
	
}
