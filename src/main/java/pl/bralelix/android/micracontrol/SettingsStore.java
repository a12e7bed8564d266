/*
 * Keeps one Settings object per process, stored as JSON in a private app file and passed through
 * the Rijndael class in place while encodingSupport is on. load decrypts with the password field
 * and accepts the file only when the decoded Settings carry that same password. save encrypts with
 * the password held inside the Settings themselves. reload and getSettings with a password re-read
 * the file, and restore writes fresh Settings.
 */
package pl.bralelix.android.micracontrol;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.util.Arrays;

import pl.bralelix.encrypt.Rijndael;

public class SettingsStore {
	
	static final String STORE_NAME = "SettingStore";

	/**
	 * When false, coding leaves the bytes untouched, so the file is read and written as plain
	 * JSON.
	 */
	private static boolean encodingSupport = true;
	
	private static SettingsStore instance;

	private String password = "12345";

	private Settings settings;
	
	/**
	 * The instance is created on the first call with that call's context; later contexts are
	 * ignored.
	 */
	public static SettingsStore getDefault(Context context) {
		if (instance == null) {
			instance = new SettingsStore(context);
		}
		return instance;
	}

	private SettingsStore(Context context) {
		settings = load(context);
	}

	public static boolean isEncodingSupport() {
		return encodingSupport;
	}

	public static void setEncodingSupport(boolean encodingSupport) {
		SettingsStore.encodingSupport = encodingSupport;
	}

	/**
	 * A missing or empty file counts as a first run, and load then returns fresh Settings.
	 */
	public static boolean firstRun(Context context) {
		File f = context.getFileStreamPath(STORE_NAME);
		return !f.exists() || f.length() == 0;
	}

	public static void coding(byte[] bytes, String password, boolean encode)
			throws InvalidKeyException, UnsupportedEncodingException {

		if (!encodingSupport) return;

		// The key is 32 bytes: the password bytes at the start and a fixed fill byte after them,
		// with passwords longer than 32 bytes cut off. The buffer is transformed in place.
		byte[] keyBytes = new byte[32];
		Arrays.fill(keyBytes, (byte) 32);
		byte[] passwordBytes = password.getBytes();
		System.arraycopy(passwordBytes, 0, keyBytes, 0,
				passwordBytes.length <= keyBytes.length ? passwordBytes.length
						: keyBytes.length);
		Rijndael cr = new Rijndael(192, keyBytes);

		if (encode) {
			cr.encode(bytes, 0, bytes.length);
		} else {
			cr.decode(bytes, 0, bytes.length);
		}
	}

	/**
	 * Resets both the settings and the load password to their defaults, then writes the file.
	 */
	public void restore(Context context) throws IOException {
		settings = new Settings();
		password = "12345";
		save(context);
	}

	public void reload(Context context) {
		settings = load(context);
	}

	private Settings load(Context context) {
		FileInputStream fis = null;
		Settings ret = null;
		try {
			Log.d(this.getClass().getName(), "Settings file: "
					+ context.getFileStreamPath(STORE_NAME).getPath());
			if (!firstRun(context)) {
				fis = context.openFileInput(STORE_NAME);
				byte[] buf = new byte[fis.available()];
				fis.read(buf);

				coding(buf, password, false);

				String json = new String(buf, "UTF-8");

				Gson gson = new Gson();
				ret = gson.fromJson(json, Settings.class);
				// A wrong password throws here, and the Throwable handler returns fresh Settings,
				// as it does for read and decrypt errors. A JSON syntax error instead leaves the
				// result null.
				if (password.equals(ret.getPassword())) {
					return ret;
				} else {
					throw new IOException("Invalid password");
				}
			} else {
				return new Settings();
			}
		} catch (JsonSyntaxException e) {
			Log.e(this.getClass().getName(), e.getMessage(), e);
		} catch (Throwable e) {
			ret = new Settings();
			Log.e(this.getClass().getName(), e.getMessage(), e);
		} finally {
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
				}
		}
		return ret;
	}

	public void save(Context context) throws IOException {
		// Does nothing before any settings exist.
		if (settings == null) return;
		Log.d(this.getClass().getName(), "Save settings");

		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(STORE_NAME, Context.MODE_PRIVATE);
			Gson gson = new Gson();
			String json = gson.toJson(settings);
			byte[] bytes = json.getBytes("UTF-8");

			// Encrypts with settings.getPassword(), so a later load needs that value in the
			// password field.
			coding(bytes, settings.getPassword(), true);

			Log.d(this.getClass().getName(), new String(bytes));

			fos.write(bytes);
		} catch (Throwable e) {
			// Any failure is rethrown as an IOException carrying only the message.
			throw new IOException(e.getMessage());
		} finally {
			if (fos != null)
				fos.close();
		}
	}

	/**
	 * Switches the password used for decrypting and reloads; a mismatch yields fresh Settings.
	 */
	public Settings getSettings(Context context, String password) {
		this.password = password;
		settings = load(context);
		return settings;
	}

	public Settings getSettings() {
		return settings;
	}
}
