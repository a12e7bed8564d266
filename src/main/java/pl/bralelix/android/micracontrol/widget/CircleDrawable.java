/*
 * Draws part of a circle as a stroked arc inside the drawable's bounds, white and solid unless a
 * dash is set. Angles are kept in radians and turned back into degrees only in draw. Each public
 * setter calls invalidateSelf so the host redraws. The constructors use the private helpers
 * instead, which change state without invalidating.
 */
package pl.bralelix.android.micracontrol.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class CircleDrawable extends Drawable {
	private double startAngle;
	private double endAngle;
	private float dashWidth = 0;
	private float dashGap = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public CircleDrawable() {
		// A 4-pixel full circle with no dashes.
		this(4, 0, 360);
	}
	
	public CircleDrawable(float width, double startAngleDeg, double endAngleDeg) {
		this(width, startAngleDeg, endAngleDeg, 0, 0);
	}
	
	public CircleDrawable(float width, double startAngleDeg, double endAngleDeg, float dashWidth, float dashGap) {
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(width);
		setDashInternal(dashWidth, dashGap);
		setAngleRangeInternal(startAngleDeg, endAngleDeg);
	}
	
	public CircleDrawable(int width) {
		this(width, 0, 360);
	}
	
	@Override
	public void draw(Canvas canvas) {
		RectF oval = new RectF(getBounds());
		// Only the right edge grows, to the bottom coordinate when that is larger: bounds
		// 0,0,100,200 give a 200 by 200 oval, while 0,0,200,100 stay unchanged.
		oval.right = Math.max(oval.right, oval.bottom);
		// Canvas.drawArc takes degrees, measured clockwise from three o'clock, and a sweep rather
		// than an end angle, so 0 to 360 draws a whole ring; false skips the lines to the centre.
		canvas.drawArc(oval, (float)Math.toDegrees(startAngle), (float)Math.toDegrees(endAngle - startAngle), false, paint);
	}
	
	/**
	 * @param angleDeg angle in degrees
	 */
	public void setStartAngle(double angleDeg) {
		startAngle = Math.toRadians(angleDeg);
		invalidateSelf();
	}
	
	/**
	 * @param angleDeg angle in degrees
	 */
	public void setEndAngle(double angleDeg) {
		endAngle = Math.toRadians(angleDeg);
		invalidateSelf();
	}
	
	/**
	 * @param startValueDeg angle in degrees
	 * @param endValueDeg angle in degrees
	 */
	public void setAnglesRange(double startValueDeg, double endValueDeg) {
		setAngleRangeInternal(startValueDeg, endValueDeg);
		invalidateSelf();
	}
	
	/**
	 * @param startValueDeg angle in degrees
	 * @param endValueDeg angle in degrees
	 */
	private void setAngleRangeInternal(double startValueDeg, double endValueDeg) {
		// Stored in radians, like the single-angle setters, so draw converts every angle back the
		// same way.
		this.startAngle = Math.toRadians(startValueDeg);
		this.endAngle = Math.toRadians(endValueDeg);
	}

	public float getStrokeWidth() {
		return paint.getStrokeWidth();
	}
	
	public void setStrokeWidth(float w) {
		paint.setStrokeWidth(w);
		invalidateSelf();
	}

	public float getDashWidth() {
		return dashWidth;
	}
	
	public void setDash(float dashWidth, float dashGap) {
		setDashInternal(dashWidth, dashGap);
		invalidateSelf();
	}
	
	private void setDashInternal(float dashWidth, float dashGap) {
		this.dashWidth = dashWidth;
		this.dashGap = dashGap;
		// Only a nonzero dash width installs a path effect. A zero width clears it, so the stroke
		// is solid again.
		if(dashWidth != 0) {
			// One dash then one gap, repeating along the arc from phase zero.
			DashPathEffect dashes = new DashPathEffect(new float[] {this.dashWidth, this.dashGap}, 0);
			paint.setPathEffect(dashes);
		} else {
			paint.setPathEffect(null);
		}
	}

	public float getDashGap() {
		return dashGap;
	}
	
	@Override
	public void setAlpha(int alpha) {
		// TODO: currently not supported
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// TODO: currently not supported
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}
}
