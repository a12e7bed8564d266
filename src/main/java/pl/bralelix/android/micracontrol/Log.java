/*
 * Wraps android.util.Log with a fixed switch for each level. Only the error level is on, so d and
 * i return 0 without logging, while both e forms write to the platform log.
 */
package pl.bralelix.android.micracontrol;

/**
 * Helper for logging
 */
public class Log {
    
    private static final int L = android.util.Log.ERROR;



	public static int d(String tag, String msg) {
		return isD()
                ? android.util.Log.d(tag, msg) : 0;
	}
	
	public static int i(String tag, String msg) {
		return isI()
                ? android.util.Log.i(tag, msg) : 0;
	}

	/**
	 * A null message is replaced by the literal "null" before logging.
	 */
	public static int e(String tag, String msg) {
		return isE()
                ? android.util.Log.e(tag, msg == null ? "null" : msg) : 0;
	}
	
	public static int e(String tag, String msg, Throwable tr) {
		return isE()
                ? android.util.Log.e(tag, msg == null ? "null" : msg, tr) : 0;
	}

    private static boolean isV() {
        return false;
    }

    private static boolean isD() {
        return false;
    }

    private static boolean isI() {
        return false;
    }

    private static boolean isE() {
        return true;
    }


}
