/*
 * Computes the screen's diagonal in inches from the default display's size in pixels and its dots
 * per inch along each axis.
 */
package pl.bralelix.android.micracontrol;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayUtil {

	/**
	 * The screen's diagonal in inches.
	 */
	public static double getInches(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Pixels over dpi give the side in inches, e.g. 1080 px at 480 dpi is 2.25 in.
		double x = metrics.widthPixels / metrics.xdpi;
		double y = metrics.heightPixels / metrics.ydpi;
		return Math.sqrt(x * x + y * y);
	}
}
