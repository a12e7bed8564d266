/*
 * Edits a profile's name, phone number and icon type on a preference screen, then writes it
 * through ProfileStore. onCreate builds the preference fields and attaches watchers that set an
 * error on an empty field. It also builds one grid button per ImageType and loads the profile only
 * when the intent carries extras. onPostCreate then calls refresh, which fills the fields from
 * that profile, or from a fresh Profile.create() when there is none, and marks its icon. The save
 * button checks the watchers' error markers, copies the fields back with update, adds a profile
 * that has no id to the store and writes the store file.
 */
package pl.bralelix.android.micracontrol;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;

import java.io.IOException;

public class ProfileEditActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG_PHONE = "phone";
	private static final String TAG_NAME = "name";
	protected Profile profile;
	private EditTextPreference namePref;
	private EditTextPreference phonePref;
	private static final int LEVEL_UNSELECTED = 0;
	private static final int LEVEL_SELECTED = 1;
	private Profile.ImageType imageType;
	private GridLayout iconLayout;
	private static final int MARGIN_IN_DP = 8;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// DisplayUtil decides the size: screens under 7 inches are held in portrait, while larger
		// ones may rotate.
		if (DisplayUtil.getInches(this) < 7) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		addPreferencesFromResource(R.xml.new_profile);
		setContentView(R.layout.new_profile);
		Toolbar toolbar = findViewById(R.id.toolbar);
		ToolbarHelper.prepareOnlyToolbar(toolbar, this);
		namePref = (EditTextPreference) getPreferenceScreen().findPreference(TAG_NAME);
		phonePref = (EditTextPreference) getPreferenceScreen().findPreference(TAG_PHONE);
		// This watcher sets or clears an error on the name field, and checkField reads that error
		// rather than the text.
		namePref.getEditText().addTextChangedListener(new EmptyTextWatcher(namePref));
		EditText phoneEditText = phonePref.getEditText();
		phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		// The phone field is formatted by the platform watcher as the user types, and it gets the
		// same empty-field error as the name.
		phoneEditText.addTextChangedListener(new PhoneTextWatcher(phonePref));
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		initializeIconsLayout(metrics);
		Button saveProfile = findViewById(R.id.saveProfile);
		prepareBackground(saveProfile);
		// checkField signals an empty field by throwing NullPointerException, so save runs only
		// when both fields passed. The screen is left only after the file was written. The
		// exception's message is the text shown in the first dialog, and a write failure from the
		// store is logged and shown in the second.
		saveProfile.setOnClickListener(v -> {
			try {
				checkField();
				save();
				onBackPressed();
			} catch (NullPointerException e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ProfileEditActivity.this);
				builder.setTitle(getTitle());
				builder.setMessage(e.getMessage());
				builder.setPositiveButton(R.string.OK, null);
				builder.show();
			} catch (IOException e) {
				Log.e(ProfileEditActivity.class.getName(), e.getMessage(), e);
				new AlertDialog.Builder(ProfileEditActivity.this).setTitle(getString(R.string.Blad_podczas_zapisywania_danych)).setMessage(e.getMessage()).show();
			}
		});
		Intent intent = getIntent();
		Bundle args = intent.getExtras();
		// Without extras the profile stays null, and refresh and update fall back to
		// Profile.create(). An id the store does not know also gives null, so that profile is
		// treated as new.
		if (args != null) {
//Load profile only by editing not by creating new
			profile = ProfileStore.getDefault(this).find(args.getInt(Profile.PARAM_PROFILE));
		}
	}

	/**
	 * Each button holds two level lists that refresh switches together. Level 0 is a plain circle
	 * with the normal icon, and level 1 is a stroked gradient oval with a white-tinted icon. The
	 * width is the screen width divided by the column count, minus both margins. For example, with
	 * 1080 px, 3 columns and dpToPx(8) = 24, that gives 360 - 48 = 312 px, so the columns span the
	 * screen.
	 */
	private void initializeIconsLayout(DisplayMetrics metrics) {
		iconLayout = findViewById(R.id.iconGridLayout);
		for (Profile.ImageType type : Profile.ImageType.values()) {
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			int margin = Utils.dpToPx(MARGIN_IN_DP);
			params.width = (metrics.widthPixels / iconLayout.getColumnCount()) - 2 * margin;
			LevelListDrawable backgroundDrawable = new LevelListDrawable();
			backgroundDrawable.addLevel(LEVEL_UNSELECTED, LEVEL_UNSELECTED, ContextCompat.getDrawable(this, R.drawable.circle));
			GradientDrawable selectedBg = GradientHelper.getGradientDrawable(this, params.width);
			selectedBg.setShape(GradientDrawable.OVAL);
			selectedBg.setStroke(Utils.dpToPx(2), ContextCompat.getColor(this, R.color.secondaryText));
			backgroundDrawable.addLevel(LEVEL_SELECTED, LEVEL_SELECTED, selectedBg);
			ImageButton btn = new ImageButton(this);
			CompatHelper.setBackground(btn, backgroundDrawable);
			// The height equals the width, so the oval backgrounds draw as circles.
			params.height = params.width;
			params.setMargins(margin, margin, margin, margin);
			btn.setLayoutParams(params);
			btn.setScaleType(ImageView.ScaleType.CENTER);
			LevelListDrawable imageDrawable = new LevelListDrawable();
			Drawable icon = ProfilesHelper.getIcon(this, type, ProfilesHelper.ImageUsage.LIST);
			imageDrawable.addLevel(LEVEL_UNSELECTED, LEVEL_UNSELECTED, icon);
			// mutate gives this copy its own state, so the white color filter does not also tint
			// the unselected icon drawn from the same source.
			Drawable selectedIcon = icon.getConstantState().newDrawable().mutate();
			selectedIcon.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
			imageDrawable.addLevel(LEVEL_SELECTED, LEVEL_SELECTED, selectedIcon);
			btn.setImageDrawable(imageDrawable);
			btn.setTag(type);
			// The previous type is kept so that only the old and the new buttons are redrawn, not
			// the whole grid.
			btn.setOnClickListener(v -> {
				Profile.ImageType previous = imageType;
				imageType = (Profile.ImageType) v.getTag();
				refreshIconsLayout(previous, imageType);
			});
			iconLayout.addView(btn);
		}
	}

	/**
	 * The gradient is sized to the full screen width and to the button's layout height, so the
	 * button needs layout params from its XML.
	 */
	private void prepareBackground(Button button) {
		ViewGroup.LayoutParams params = button.getLayoutParams();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		CompatHelper.setBackground(button, GradientHelper.getGradientDrawable(this, metrics.widthPixels, params.height));
	}

	/**
	 * Check required fields are filled, if its not, raises an exception
	 * 
	 * @throws NullPointerException if any required field is not filled
	 */
	protected void checkField() {
		// These errors are set only by the two text watchers, so a field counts as empty only
		// after its text has passed through them.
		if (namePref.getEditText().getError() != null) {
			throw new NullPointerException(getString(R.string.Niektore_pola_puste));
		}
		if (phonePref.getEditText().getError() != null) {
			throw new NullPointerException(getString(R.string.Niektore_pola_puste));
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate has set or left null the profile field, so refresh sees the loaded
		// profile.
		refresh();
	}

	@Override
	protected void onDestroy() {
		// Stops callbacks for the listener that refresh registered.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The keys match the preference keys, and each change only redraws that field's summary.
		if (key.equals(TAG_NAME)) {
			setTextPref(namePref);
		} else if (key.equals(TAG_PHONE)) {
			setTextPref(phonePref);
		}
	}

	/**
	 * The summary shows the text as the field's transformation method would show it. If the field
	 * has an error, the error message is shown instead, and "-" is shown for empty text.
	 */
	private void setTextPref(EditTextPreference nPref) {
		String text = nPref.getText();
		if (nPref.getEditText().getTransformationMethod() != null) {
			text = nPref.getEditText().getTransformationMethod().getTransformation(text, nPref.getEditText()).toString();
		}
		if (nPref.getEditText().getError() != null) {
			text = nPref.getEditText().getError().toString();
		}
		nPref.setSummary(text.length() == 0 ? "-" : text);
	}

	protected void refresh() {
		// setText on the preferences writes to shared preferences, so the listener is detached
		// while the fields are filled. This avoids callbacks during that time, and the summaries
		// are set directly here instead.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		Profile local = this.profile;
		if (local == null) {
			local = createProfile();
		}
		namePref.setText(local.getName());
		// The preference value and the dialog's edit text are both set, so the watchers run on the
		// loaded text and the dialog opens with it.
		namePref.getEditText().setText(local.getName());
		setTextPref(namePref);
		phonePref.setText(local.getPhoneNumber());
		phonePref.getEditText().setText(local.getPhoneNumber());
		setTextPref(phonePref);
		imageType = local.getImageType();
		refreshIconsLayout();
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Marks every button by comparing its tag with the current imageType, so exactly the button of
	 * that type ends at the selected level.
	 */
	private void refreshIconsLayout() {
		for (int i = 0; i < iconLayout.getChildCount(); i++) {
			ImageButton imageButton = (ImageButton) iconLayout.getChildAt(i);
			int level = !imageButton.getTag().equals(imageType) ? LEVEL_UNSELECTED : LEVEL_SELECTED;
			imageButton.getBackground().setLevel(level);
			imageButton.getDrawable().setLevel(level);
		}
	}

	/**
	 * When before is null, no button had been selected yet, so only the new one is raised.
	 */
	private void refreshIconsLayout(Profile.ImageType before, Profile.ImageType now) {
		if (before != null) {
			ImageButton previousSelected = iconLayout.findViewWithTag(before);
			previousSelected.getBackground().setLevel(LEVEL_UNSELECTED);
			previousSelected.getDrawable().setLevel(LEVEL_UNSELECTED);
		}
		ImageButton selected = iconLayout.findViewWithTag(now);
		selected.getBackground().setLevel(LEVEL_SELECTED);
		selected.getDrawable().setLevel(LEVEL_SELECTED);
	}

	private Profile createProfile() {
		return Profile.create();
	}

	/**
	 * Copy name, phone number and image type from GUI to profile object
	 * 
	 * @param profile (destination) profile to be updated
	 */
	protected void update(Profile profile) {
		// This reads the preference values, which hold what was confirmed in each dialog, not the
		// edit text of an open dialog.
		profile.setName(namePref.getText());
		profile.setPhoneNumber(phonePref.getText());
		profile.setImageType(imageType);
	}

	/**
	 * Copy name, phone number and image type from GUI to profile object.
	 * Creates profile object if it doesn't exists
	 */
	protected void update() {
		if (profile == null) {
			this.profile = createProfile();
		}
		update(this.profile);
	}

	protected void save() throws IOException {
		update();
		ProfileStore store = ProfileStore.getDefault(this);
		// An id of -1 means the profile was never added, and add assigns its id. save then writes
		// every profile in the store, not only this one.
		if (profile.getId() == -1) {
			store.add(profile);
		}
		store.save(this);
	}

	private class PhoneTextWatcher extends PhoneNumberFormattingTextWatcher  {

		private EditTextPreference editPref;

		PhoneTextWatcher(EditTextPreference editPref) {
			super();
			this.editPref = editPref;
		}

		@Override
		public synchronized void afterTextChanged(Editable s) {
			// The base watcher formats the number first, and the emptiness check runs on the
			// formatted text.
			super.afterTextChanged(s);
			if (editPref.getEditText().getText().length() == 0) {
				String error = getString(R.string.Pole_nie_moze_byc_puste);
				editPref.getEditText().setError(error);
			} else {
				editPref.getEditText().setError(null);
			}
		}
	}

	private class EmptyTextWatcher implements TextWatcher {

		private EditTextPreference editPref;

		EmptyTextWatcher(EditTextPreference editPref) {
			this.editPref = editPref;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (editPref.getEditText().getText().length() == 0) {
				String error = getString(R.string.Pole_nie_moze_byc_puste);
				editPref.getEditText().setError(error);
			} else {
				editPref.getEditText().setError(null);
			}
		}

	}

}
