/*
 * Returns fixed build metadata strings: version, build date and commit hash.
 */
package pl.bralelix.encrypt;

public final class Info {

	public static String getVersion() {
		return "1.1.3";
	}

	public static String getBuildDate() {
		return "2016-10-04";
	}

	public static String getCommitHash() {
		return "6f849c7";
	}

}
