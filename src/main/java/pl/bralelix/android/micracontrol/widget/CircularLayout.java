package pl.bralelix.android.micracontrol.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import pl.bralelix.android.micracontrol.R;

/**
 * Places the children evenly along an arc by setting their left and top margins during measure.
 * Angles are stored in radians.
 */
public class CircularLayout extends RelativeLayout {
	private static final int FULL_ANGLE = 360;
	private double startAngle = 0;
	private double endAngle = Math.toRadians(FULL_ANGLE);
	private Integer radiusPx;
	/**
	 * Circle centre. Each axis holds either absolute pixels or a fraction of the measured size. An
	 * unset axis falls back to the middle of the view.
	 */
	private Pivot circlePivot = new Pivot();
	
	/**
	 * Setting one form of an axis clears the other, so the last setter wins.
	 */
	private class Pivot {
		private Integer absoluteX;
		private Integer absoluteY;
		private Float relativeX;
		private Float relativeY;
		
		void setX(int x) {
			this.absoluteX = x;
			this.relativeX = null;
		}
		
		void setX(float x) {
			this.relativeX = x;
			this.absoluteX = null;
		}
		
		void setY(int y) {
			this.absoluteY = y;
			this.relativeY = null;
		}
		
		void setY(float y) {
			this.relativeY = y;
			this.absoluteY = null;
		}

		Integer getX(int measuredWidth) {
			if(absoluteX != null) {
				return absoluteX;
			} else if(relativeX != null) {
				// A fraction of the measured size, truncated. 0.25 of 400 px gives 100 px.
				return (int)(measuredWidth * relativeX);
			} else {
				return null;
			}
		}

		Integer getY(int measuredHeight) {
			if(absoluteY != null) {
				return absoluteY;
			} else if(relativeY != null) {
				return (int)(measuredHeight * relativeY);
			} else {
				return null;
			}
		}
	}

	public CircularLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(attrs, defStyle);
	}

	public CircularLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}
	
	public CircularLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}
	
	public CircularLayout(Context context) {
		// Skips init, so the defaults apply: a full circle, a radius taken from the view size and
		// a centred pivot.
		super(context, null);
	}
	
	private void init(AttributeSet attrs, int defStyle) {
		TypedArray a = getContext().obtainStyledAttributes(
				attrs, R.styleable.CircularLayout, defStyle, 0);
		startAngle = Math.toRadians(a.getFloat(R.styleable.CircularLayout_startAngle, 0.0f));
		endAngle = Math.toRadians(a.getFloat(R.styleable.CircularLayout_endAngle, FULL_ANGLE));
		if(a.hasValue(R.styleable.CircularLayout_radius)) {
			radiusPx = a.getDimensionPixelSize(R.styleable.CircularLayout_radius, 0);
		}
		if(a.hasValue(R.styleable.CircularLayout_circleCenterX)) {
			TypedValue outValue = new TypedValue();
			a.getValue(R.styleable.CircularLayout_circleCenterX, outValue);
			// A dimension value becomes a pixel offset. Any other value is read as a float
			// fraction of the size.
			if(outValue.type == TypedValue.TYPE_DIMENSION) {
				circlePivot.setX(a.getDimensionPixelSize(R.styleable.CircularLayout_circleCenterX, 0));
			} else {
				circlePivot.setX(outValue.getFloat());
			}
		}
		if(a.hasValue(R.styleable.CircularLayout_circleCenterY)) {
			TypedValue outValue = new TypedValue();
			a.getValue(R.styleable.CircularLayout_circleCenterY, outValue);
			if(outValue.type == TypedValue.TYPE_DIMENSION) {
				circlePivot.setY(a.getDimensionPixelSize(R.styleable.CircularLayout_circleCenterY, 0));
			} else {
				circlePivot.setY(outValue.getFloat());
			}
		}
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Runs first so that this view's measured size is available below, and again at the end so
		// that the children are laid out with the margins set here.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Without an explicit radius, uses half the smaller side. A 300x200 view gives 100 px.
		final int r = radiusPx != null ? radiusPx : (int)((double)Math.min(getMeasuredWidth(), getMeasuredHeight())/2.0);
		final int count = getChildCount();
		final double angle = endAngle - startAngle;
		// count-1 steps put the first child on the start angle and the last on the end angle. A full
		// circle, or a single child, takes count steps instead, so no child lands on the first: five
		// children over 0 to 360 give 72-degree steps, and one child sits on the start angle.
		final double da = count < 2 || Math.abs(angle) >= Math.toRadians(FULL_ANGLE) ? angle / count : angle / (count-1);

		for (int i = 0; i < count ; i++) {
			final double angle_i = i*da + startAngle;
			final double l = r * Math.cos(angle_i) + 
					(circlePivot.getX(getMeasuredWidth()) != null ? circlePivot.getX(getMeasuredWidth()) : (double)getMeasuredWidth()/2.0);
			final double t = r * Math.sin(angle_i) +
					(circlePivot.getY(getMeasuredHeight()) != null ? circlePivot.getY(getMeasuredHeight()) : (double)getMeasuredHeight()/2.0);
			final View child = getChildAt(i);
			final LayoutParams params = (LayoutParams)child.getLayoutParams();
			// A fixed size is taken from the layout params, as a measured size may have been
			// squeezed by the margins of the pass before.
			double actualChildWidth = params.width > 0 ? params.width : child.getMeasuredWidth();
			double actualChildHeight = params.height > 0 ? params.height : child.getMeasuredHeight();
			// Offsets by half the child's size so the child is centred on its arc point.
			params.setMargins(
					(int)(l-actualChildWidth/2.0),
					(int)(t-actualChildHeight/2.0),
					0,
					0);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void setAnglesRange(double startValue, double endValue) {
		setAnglesRangeRadians(
				Math.toRadians(startValue),
				Math.toRadians(endValue));
	}
	
	public void setAnglesRangeRadians(double startValue, double endValue) {
		this.startAngle = startValue;
		this.endAngle = endValue;
		// The margins are recomputed on the next measure, which this requests.
		requestLayout();
	}

	/**
	 * Returns radians, while setStartAngle takes degrees.
	 */
	public double getStartAngle() {
		return startAngle;
	}

	public void setStartAngle(double startAngleDegrees) {
		this.startAngle = Math.toRadians(startAngleDegrees);
		requestLayout();
	}

	public double getEndAngle() {
		return endAngle;
	}

	public void setEndAngle(double endAngleDegrees) {
		this.endAngle = Math.toRadians(endAngleDegrees);
		requestLayout();
	}

	/**
	 * Unboxes the radius, so this throws NullPointerException when no radius has been set.
	 */
	public int getRadiusPx() {
		return radiusPx;
	}

	public void setRadiusPx(int radiusPx) {
		this.radiusPx = radiusPx;
		requestLayout();
	}
	
	/**
	 * Sets all settings of the view at once.
	 * 
	 * @param startAngleDegrees
	 * @param endAngleDegrees
	 * @param radiusPx
	 */
	public void setSettings(
			double startAngleDegrees,
			double endAngleDegrees,
			int radiusPx) {
		this.startAngle = Math.toRadians(startAngleDegrees);
		this.endAngle = Math.toRadians(endAngleDegrees);
		this.radiusPx = radiusPx;
		requestLayout();
		invalidate();
	}

	/**
	 * Null when this axis has no pivot. A fractional pivot resolves against the current measured
	 * width.
	 */
	public Integer getCirclePivotX() {
		return circlePivot.getX(getMeasuredWidth());
	}

	public void setCirclePivotX(float x) {
		circlePivot.setX(x);
		requestLayout();
	}
	
	public void setCirclePivotX(Integer x) {
		circlePivot.setX(x);
		requestLayout();
	}

	public Integer getCirclePivotY() {
		return circlePivot.getY(getMeasuredHeight());
	}

	public void setCirclePivotY(float y) {
		circlePivot.setY(y);
		requestLayout();
	}
	
	public void setCirclePivotY(Integer y) {
		circlePivot.setY(y);
		requestLayout();
	}

}
