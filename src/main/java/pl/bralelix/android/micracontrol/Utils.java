package pl.bralelix.android.micracontrol;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

public class Utils {

	/**
	 * Whole pixels for a size in dp, by the system display density.
	 */
	public static int dpToPx(float dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * The app's theme (values-v19) lays the window under a translucent status bar from API 19.
	 */
	public static boolean isStatusBarOverlaying() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
