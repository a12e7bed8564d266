package pl.bralelix.android.micracontrol;

/**
 * Application settings, stored as JSON by SettingsStore. "12345" stands for "no password".
 */
public class Settings {

	private static final String NO_PASSWORD = "12345";

	private String password = NO_PASSWORD;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isPassword() {
		return !NO_PASSWORD.equals(password);
	}
}
