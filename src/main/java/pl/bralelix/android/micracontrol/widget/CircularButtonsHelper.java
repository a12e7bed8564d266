/*
 * Builds oval button backgrounds and icons that follow the enabled state. A gradient oval with a
 * white rim is made from the given colours, and getBackgroundDrawable pairs it with a grey oval of
 * the same size. The grey oval is shown whenever the view is not enabled.
 */
package pl.bralelix.android.micracontrol.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import androidx.core.content.ContextCompat;

import pl.bralelix.android.micracontrol.GradientHelper;

/**
 * Class with common methods for creating circular button backgrounds.
 */
public class CircularButtonsHelper {
	private static GradientDrawable createGradientDrawable(
			int innerRadius, int strokeWidthPixels,
			final int[] colorsGradient) {
		GradientDrawable d = GradientHelper.getGradientDrawable(innerRadius, colorsGradient);
		d.setShape(GradientDrawable.OVAL);
		// A fully opaque white rim, the same for the coloured and grey ovals.
		d.setStroke(strokeWidthPixels, 0xffffffff);
		return d;
	}
	
	public static Drawable getGreenBackground(Context ctx, int innerRadius, int strokeWidthPixels) {
		return getBackgroundDrawable(
			innerRadius,
			strokeWidthPixels,
			createGradientDrawable(
				innerRadius,
				strokeWidthPixels,
				GradientHelper.getGreenColors(ctx)));
	}
	
	/**
	 * The colours are fixed, so unlike the green variant no Context is needed.
	 */
	public static Drawable getRedBackground(int innerRadius, int strokeWidthPixels) {
		return getBackgroundDrawable(
			innerRadius,
			strokeWidthPixels,
			createGradientDrawable(
				innerRadius,
				strokeWidthPixels,
				new int[] { 0xffe33d44, 0xffe33d44, 0xffa82c2c }));
	}
	
	private static StateListDrawable getBackgroundDrawable(
			int innerRadius, int strokeWidthPixels,
			Drawable activeBackground)
	{
		StateListDrawable bgDrawables = new StateListDrawable();
		
		// A StateListDrawable uses the first entry whose states match, so the enabled entry must
		// come before the wildcard, which matches any state.
		bgDrawables.addState(
			new int[] {
				android.R.attr.state_enabled,
			},
			activeBackground);
		
		// grey background for every other (disabled) state
		bgDrawables.addState(
			StateSet.WILD_CARD,
			createGradientDrawable(
				innerRadius,
				strokeWidthPixels,
				new int[] { 0xffcccccc, 0xffcccccc, 0xffb3b3b3 }));
		return bgDrawables;
	}
	
	public static Drawable getStateImage(Context ctx, int resId) {
		StateListDrawable drawable = new StateListDrawable();
		
		// With only this entry, a disabled view matches nothing and shows no image.
		drawable.addState(
			new int[] {
				android.R.attr.state_enabled,
			},
			ContextCompat.getDrawable(ctx, resId));
		return drawable;
	}
}
