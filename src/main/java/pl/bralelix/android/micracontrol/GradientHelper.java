/*
 * Builds radial gradient backgrounds from three colours. Every overload funnels into
 * getGradientDrawable(width, height, colors), which uses setDimensions to size the gradient for
 * the given area. The Activity form takes the width and height from the default display's metrics,
 * and the single-length forms use a square.
 */
package pl.bralelix.android.micracontrol;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

/** create gradient for drawables */
public class GradientHelper {

    public static GradientDrawable getGradientDrawable(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return getGradientDrawable(activity, metrics);

    }

    public static GradientDrawable getGradientDrawable(Context context, DisplayMetrics metrics) {
        return getGradientDrawable(context, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Uses the same length for width and height.
     */
    public static GradientDrawable getGradientDrawable(Context context, int unisizedLength) {
        return getGradientDrawable(context, unisizedLength, unisizedLength);
    }

    public static GradientDrawable getGradientDrawable(int unisizedLength, int[] colors) {
        return getGradientDrawable(unisizedLength, unisizedLength, colors);
    }

    public static GradientDrawable getGradientDrawable(Context context, int width, int height) {
        int[] colors = getGreenColors(context);
        return getGradientDrawable(width, height, colors);
    }

    /**
     * The order is start, middle, end, which is the order the gradient runs from its centre
     * outward.
     */
    public static int[] getGreenColors(Context context) {
        return new int[] {
                ContextCompat.getColor(context, R.color.start_background_gradient),
                ContextCompat.getColor(context, R.color.middle_background_gradient),
                ContextCompat.getColor(context, R.color.end_background_gradient)
        };
    }

    public static GradientDrawable getGradientDrawable(int width, int height, int[] colors) {
        // The constructor takes the colours, and the type is then switched to radial; the
        // orientation argument is only what the constructor requires.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        setDimensions(gd, width, height);
        return gd;
    }

    /** set center gradient base on dimension */
    public static void setDimensions(GradientDrawable drawable, int width, int height) {
        // The centre fractions are scaled so that x*width and y*height give the same pixel offset
        // of -0.1*width above and left of the corner. For example, width 1000 and height 2000 give
        // y = -0.05. A height of 0 gives a float infinity or NaN, not an exception.
        float x = -0.1f;
        float y = x * width / height;
        drawable.setGradientCenter(x, y);

        // Distance from the offset centre to a point beyond the far corner. For width 1000 and
        // height 2000 this is sqrt(1100^2 + 2100^2), about 2370.7, and scaling by 1.1 makes the
        // radius about 2607.7.
        double gradientRadius = (float) Math.sqrt(Math.pow(width * 1.1f, 2f) + Math.pow(height * (1 - y), 2f));
        drawable.setGradientRadius((float) (gradientRadius * 1.1));
    }
}
