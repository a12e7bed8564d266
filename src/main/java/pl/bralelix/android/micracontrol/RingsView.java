/*
 * Draws a status indicator made of stacked ovals (outer ring, middle ring, a gradient centre disc,
 * a state image and an outlined white circle) plus a text label, either as a full circle or as one
 * half of a circle pinned to one side of the parent. init reads the XML attributes and builds the
 * child views once. onMeasure then sizes every child as a fraction of the available space and
 * picks colours, image level and label text from the current State. The setters change fields and
 * call the overridden invalidate, which rebuilds the layout params and so triggers a new measure
 * pass. Two inner classes keep each ring's drawable at bounds chosen by this view, which is how
 * half mode shows one half of each oval.
 */
package pl.bralelix.android.micracontrol;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;

import pl.bralelix.android.micracontrol.widget.CircleDrawable;

public class RingsView extends RelativeLayout {

	private static final String TAG = "RingsView";

	/**
	 * Child sizes are fractions of the outer ring on a 380-unit scale. For a 380 px ring the white
	 * circle is 198 px, the image 160, the centre disc 280 and the middle ring 330.
	 */
	private static final double WHITE_CIRCLE_SIZE = (double) 198 / 380;
	private static final double CENTER_IMAGE_SIZE = (double) 160 / 380;
	private static final double CENTER_RING_SIZE = (double) 280 / 380;
	private static final double MIDDLE_RING_SIZE = (double) 330 / 380;

	/**
	 * Level ranges for stateDrawable: levels 0 to 500 show the unknown-state image and 501 to 1000
	 * the known-state one. KNOWN_LEVEL starts right after UNKNOWN_LEVEL_HIGH, so the two ranges
	 * never overlap.
	 */
	private static final int UNKNOWN_LEVEL = 0;
	private static final int UNKNOWN_LEVEL_HIGH = 500;
	private static final int KNOWN_LEVEL = UNKNOWN_LEVEL_HIGH + 1;
	private static final int KNOWN_LEVEL_HIGH = 1000;

	/**
	 * Grey tones used for the centre disc and the middle ring while the state is UNKNOWN.
	 */
	private static final int COLOR_UNKNOWN_CENTER = 0xFFB3B3B3;
	private static final int COLOR_UNKNOWN_MIDDLE = 0xFFE8E8E8;

	public static enum State {
		ON, OFF, UNKNOWN;

		/**
		 * Inverse of ordinal(), used for the integer state attribute; any value outside 0 to 2
		 * throws IllegalArgumentException.
		 */
		public static State getByOrdinal(int ord) {
			for (State s : values()) {
				if (s.ordinal() == ord) {
					return s;
				}
			}
			throw new IllegalArgumentException("No such State!");
		}
	}

	private State state = State.UNKNOWN;

	/**
	 * isHalf draws one half of each oval. isStartGravity picks which side of the parent the half
	 * is pinned to, and it also sets the label's text gravity.
	 */
	private boolean isHalf = false;
	private boolean isStartGravity = true;

	private LevelListDrawable stateDrawable;

	private ImageView centerImageView;
	private View whiteCircle;
	private TextView labelTextView;

	private int middleColor = 0xff00ff00;
	private int outerColor = 0xff0000ff;
	/**
	 * Start, centre and end colours of the centre disc's left-to-right gradient; the gradient is
	 * kept only in the ON state.
	 */
	private int[] gradientColors = new int[3];

	private MyGradientDrawable centerBackground;

	private MyView centerBackgroundView;

	private MyView middleRingView;

	private MyView outerRingView;

	/**
	 * Set at the end of init. Until then invalidate must not touch the child views, which are
	 * still null.
	 */
	private boolean initFinished = false;

	private String label;

	public RingsView(Context context) {
		super(context);
		init(null, 0);
	}

	public RingsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public RingsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public RingsView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs, defStyleAttr);
	}

	/**
	 * Takes effect through invalidate, whose new layout params request a layout, so onMeasure
	 * recolours the rings and picks the image level and label text.
	 */
	public void setState(State s) {
		state = s;
		invalidate();
	}

	/**
	 * prepareDrawables needs the TypedArray, so it has to run before recycle().
	 */
	private void init(AttributeSet attrs, int defStyle) {
		// Load attributes
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.RingsView, defStyle, 0);

		// Attributes are read before any child is built because createDefaultLayoutParams depends
		// on isHalf and isStartGravity. A missing attribute falls back to the default given here
		// or to the field's current value.
		gradientColors[0] = a.getColor(R.styleable.RingsView_startGradientColor, 0xffff0000);
		gradientColors[1] = a.getColor(R.styleable.RingsView_centerGradientColor, 0);
		gradientColors[2] = a.getColor(R.styleable.RingsView_endGradientColor, 0xffffffff);

		middleColor = a.getColor(R.styleable.RingsView_middleColor, middleColor);
		outerColor = a.getColor(R.styleable.RingsView_outerColor, outerColor);

		prepareDrawables(a);

		// The state attribute is stored as an ordinal, so an out-of-range value throws during
		// inflation.
		state = State.getByOrdinal(a.getInt(R.styleable.RingsView_state, state.ordinal()));
		isHalf = a.getBoolean(R.styleable.RingsView_half, isHalf);
		isStartGravity = a.getBoolean(R.styleable.RingsView_startGravity, isStartGravity);
		label = a.getString(R.styleable.RingsView_label);

		a.recycle();

		// Create views and drawables
		outerRingView = new MyView(getContext());
		// Children are added back to front (outer ring, middle ring, centre disc, state image,
		// white circle, label), so each later child draws over the earlier ones.
		CompatHelper.setBackground(outerRingView, createDefaultDrawable());
		outerRingView.setLayoutParams(createDefaultLayoutParams());
		addView(outerRingView);

		middleRingView = new MyView(getContext());
		CompatHelper.setBackground(middleRingView, createDefaultDrawable());
		middleRingView.setLayoutParams(createDefaultLayoutParams());
		addView(middleRingView);

		// The centre disc is kept in a field because onMeasure and the gradient setters change it
		// directly.
		centerBackground = new MyGradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
		centerBackground.setShape(GradientDrawable.OVAL);

		centerBackgroundView = new MyView(getContext());
		CompatHelper.setBackground(centerBackgroundView, centerBackground);
		centerBackgroundView.setLayoutParams(createDefaultLayoutParams());
		addView(centerBackgroundView);

		centerImageView = new ImageView(getContext());
		// The view gets an id because in half mode the label is placed BELOW this image.
		CompatHelper.setGeneratedViewId(centerImageView);
		centerImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		centerImageView.setImageDrawable(stateDrawable);
		centerImageView.setLayoutParams(createDefaultLayoutParams());
		addView(centerImageView);

		whiteCircle = new View(getContext());
		CompatHelper.setBackground(whiteCircle, createWhiteCircleDrawable());
		whiteCircle.setLayoutParams(createDefaultLayoutParams());
		// The view gets an id because in full mode the label is placed BELOW this circle.
		CompatHelper.setGeneratedViewId(whiteCircle);
		addView(whiteCircle);

		// The label receives its layout params in onMeasure, not here.
		labelTextView = new TextView(getContext());
		labelTextView.setTextColor(Color.WHITE);
		addView(labelTextView);

		initFinished = true;
	}

	private Drawable createWhiteCircleDrawable() {
		CircleDrawable drawable = new CircleDrawable();
		invalidateWhiteCircleDrawable(drawable);
		return drawable;
	}

	private MyGradientDrawable createDefaultDrawable() {
		MyGradientDrawable drawable = new MyGradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		// The outer and middle rings start with this colour; invalidateRing overwrites it on every
		// measure pass.
		drawable.setColor(0x666666);
		return drawable;
	}

	private void prepareDrawables(TypedArray a) {
		if (stateDrawable == null) {
			stateDrawable = new LevelListDrawable();
		}

		// Either image is null when its attribute is missing; the level ranges are added
		// regardless.
		Drawable unknownDrawable = a.getDrawable(R.styleable.RingsView_unknownStateDrawable);
		stateDrawable.addLevel(UNKNOWN_LEVEL, UNKNOWN_LEVEL_HIGH, unknownDrawable);

		Drawable knownDrawable = a.getDrawable(R.styleable.RingsView_knownStateDrawable);
		stateDrawable.addLevel(KNOWN_LEVEL, KNOWN_LEVEL_HIGH, knownDrawable);
	}

	private RelativeLayout.LayoutParams createDefaultLayoutParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Half mode pins the view to the parent's end side when isStartGravity is set, otherwise
		// to the start side, and centres it vertically. API 17 and later use the direction-aware
		// rules, older versions right and left. Full mode centres the view in the parent.
		if (isHalf) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				params.addRule(isStartGravity ? RelativeLayout.ALIGN_PARENT_END
						: RelativeLayout.ALIGN_PARENT_START);
			} else {
				params.addRule(isStartGravity ? RelativeLayout.ALIGN_PARENT_RIGHT
						: RelativeLayout.ALIGN_PARENT_LEFT);
			}
			params.addRule(RelativeLayout.CENTER_VERTICAL);
		} else {
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
		}

		return params;
	}

	@Override
	public void invalidate() {
		// Recreates the layout params of the five shape children so that changes to isHalf or
		// isStartGravity take effect, then refreshes the white circle's dash and angles for the
		// current state.
		if (initFinished) {
			outerRingView.setLayoutParams(createDefaultLayoutParams());
			middleRingView.setLayoutParams(createDefaultLayoutParams());
			centerBackgroundView.setLayoutParams(createDefaultLayoutParams());
			centerImageView.setLayoutParams(createDefaultLayoutParams());
			whiteCircle.setLayoutParams(createDefaultLayoutParams());
			invalidateWhiteCircleDrawable((CircleDrawable) whiteCircle
					.getBackground());
		} else {
			// Before init finishes the children are null, so only a delayed invalidation is
			// posted.
			postInvalidateDelayed(500);
		}
	}

	private void invalidateWhiteCircleDrawable(CircleDrawable drawable) {
		// Full mode passes the range 0 to 360 for ON and OFF; half mode passes 0 to 0. UNKNOWN
		// always passes 0 to 0 and keeps the dash left by the previous state.
		int angleTo = isHalf ? 0 : 360;
		drawable.setStrokeWidth(Utils.dpToPx(0.5f));
		switch (state) {
		case ON:
			drawable.setDash(0, 0);
			drawable.setAnglesRange(0, angleTo);
			break;
		case OFF:
			// OFF uses an equal 15 dp dash and gap; ON passes a zero dash.
			float part = Utils.dpToPx(15);
			drawable.setDash(part, part);
			drawable.setAnglesRange(0, angleTo);
			break;
		case UNKNOWN:
			drawable.setAnglesRange(0.0, 0.0);
			break;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int containerSize;
		int outerRingSize;

		// Half mode lets the container be up to twice the width tall, and the outer ring is half
		// as wide as the container. For example, width 200 and height 500 give containerSize
		// min(500, 400) = 400, so the ring is 200 wide and 400 high. Full mode uses the smaller
		// side for both dimensions.
		if (isHalf) {
			containerSize = Math.min(MeasureSpec.getSize(heightMeasureSpec),
					2 * MeasureSpec.getSize(widthMeasureSpec));
			outerRingSize = containerSize / 2;
		} else {
			containerSize = Math.min(MeasureSpec.getSize(heightMeasureSpec),
					MeasureSpec.getSize(widthMeasureSpec));
			outerRingSize = containerSize;
		}

		// Outer ring: outerColor when ON, the transparent resource when OFF, and 0 when UNKNOWN.
		// Middle ring: middleColor when ON, outerColor when OFF, light grey when UNKNOWN.
		invalidateRing(outerRingView, outerRingSize, containerSize, outerColor,
				ContextCompat.getColor(getContext(), R.color.transparent), 0);
		invalidateRing(middleRingView, (int) (outerRingSize * MIDDLE_RING_SIZE),
				(int) (containerSize * MIDDLE_RING_SIZE), middleColor,
				outerColor, COLOR_UNKNOWN_MIDDLE);

		// Widths scale from outerRingSize and heights from containerSize. For a 400 px container
		// in half mode, the centre disc is (int)(200*280/380) = 147 wide and (int)(400*280/380) =
		// 294 high.
		LayoutParams centerBackgroundParams = (LayoutParams) centerBackgroundView
				.getLayoutParams();
		int centerBackgroundW = centerBackgroundParams.width = (int) (outerRingSize * CENTER_RING_SIZE);
		int centerBackgroundH = centerBackgroundParams.height = (int) (containerSize * CENTER_RING_SIZE);
		invalidateDrawableBounds(centerBackgroundW, centerBackgroundH,
				centerBackground);

		whiteCircle.getLayoutParams().width = (int) (outerRingSize * WHITE_CIRCLE_SIZE);
		whiteCircle.getLayoutParams().height = (int) (containerSize * WHITE_CIRCLE_SIZE);

		LayoutParams centerImageParams = (LayoutParams) centerImageView
				.getLayoutParams();
		centerImageParams.width = (int) (outerRingSize * CENTER_IMAGE_SIZE);
		// In half mode the image height wraps its content instead of using a fixed fraction.
		centerImageParams.height = isHalf ? LayoutParams.WRAP_CONTENT
				: (int) (containerSize * CENTER_IMAGE_SIZE);

		// A fresh params object is built on each pass, so rules from the previous mode do not pile
		// up.
		LayoutParams textViewParams = new LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// In half mode the label sits below the image on the same side as the rings. In full mode
		// it is centred below the white circle.
		if (isHalf) {
			textViewParams.addRule(RelativeLayout.BELOW, centerImageView.getId());
			int rule;
			if (isStartGravity) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					rule = RelativeLayout.ALIGN_PARENT_END;
				} else {
					rule = RelativeLayout.ALIGN_PARENT_RIGHT;
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					rule = RelativeLayout.ALIGN_PARENT_START;
				} else {
					rule = RelativeLayout.ALIGN_PARENT_LEFT;
				}
			}
			textViewParams.addRule(rule);
		} else {
			textViewParams.addRule(RelativeLayout.BELOW, whiteCircle.getId());
			textViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}

		int margins = Utils.dpToPx(8);
		textViewParams.setMargins(margins, textViewParams.topMargin, margins,
				textViewParams.bottomMargin);

		labelTextView.setLayoutParams(textViewParams);
		labelTextView.setGravity(isStartGravity ? Gravity.END : Gravity.START);
		// The text size scales with the container; a 380 px container gives about 11 px text.
		labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(float) (containerSize * 0.02894736842105263));

		CharSequence text;
		// ON keeps the gradient and passes the disc's size to GradientHelper, while OFF and
		// UNKNOWN paint the disc a solid colour. ON and OFF both show the known-state image.
		if (state == State.ON) {
			GradientHelper.setDimensions(centerBackground, centerBackgroundW,
					centerBackgroundH);
			stateDrawable.setLevel(KNOWN_LEVEL);
			text = getContext().getText(R.string.RingsView_On);
		} else if (state == State.OFF) {
			centerBackground.setColor(middleColor);
			stateDrawable.setLevel(KNOWN_LEVEL);
			text = getContext().getText(R.string.RingsView_Off);
		} else {
			centerBackground.setColor(COLOR_UNKNOWN_CENTER);
			stateDrawable.setLevel(UNKNOWN_LEVEL);
			text = getContext().getText(R.string.RingsView_Odswiez);
		}

		// A custom label goes on its own line above the state text.
		text = TextUtils.isEmpty(label) ? text : label + "\n" + text;
		labelTextView.setText(text);

		// Runs last so the children are measured with the params just set.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Sets a ring's size and drawable bounds, then picks one of the three colours by state.
	 */
	private void invalidateRing(MyView view, int width, int height,
			int onColor, int offColor, int otherColor) {
		LayoutParams params = (LayoutParams) view.getLayoutParams();
		params.width = width;
		params.height = height;

		MyGradientDrawable drawable = (MyGradientDrawable) view.getBackground();
		invalidateDrawableBounds(width, height, drawable);

		int color = otherColor;
		if (state == State.ON) {
			color = onColor;
		} else if (state == State.OFF) {
			color = offColor;
		}

		drawable.setColor(color);
	}

	private void invalidateDrawableBounds(int width, int height,
			MyGradientDrawable drawable) {
		// In half mode the oval is drawn twice the view's width. With start gravity the bounds run
		// from 0 to 2w, so the view covers the oval's left half; otherwise they run from -w to w
		// and the view covers the right half. For example, width 150 gives 0 to 300 or -150 to
		// 150.
		if (isHalf) {
			if (isStartGravity) {
				drawable.setBounds(0, 0, 2 * width, height);
			} else {
				drawable.setBounds(-width, 0, width, height);
			}
		} else {
			drawable.setBounds(0, 0, width, height);
		}
	}

	/**
	 * Writes into gradientColors, the array centerBackground was built with, then asks the
	 * drawable to redraw.
	 */
	public void setStartGradientColor(int color) {
		gradientColors[0] = color;
		centerBackground.invalidateSelf();
	}

	public void setCenterGradientColor(int color) {
		gradientColors[1] = color;
		centerBackground.invalidateSelf();
	}

	public void setEndGradientColor(int color) {
		gradientColors[2] = color;
		centerBackground.invalidateSelf();
	}

	public void setKnownStateDrawable(Drawable drawable) {
		replaceStateDrawable(KNOWN_LEVEL, drawable);
	}

	public void setUnknownStateDrawable(Drawable drawable) {
		replaceStateDrawable(UNKNOWN_LEVEL, drawable);
	}

	/**
	 * A level list shows the first image whose range holds its level, so an image from the layout
	 * is replaced by building the list again, with the given image for that level's range.
	 */
	private void replaceStateDrawable(int level, Drawable drawable) {
		// The level is saved so the visible image stays the same after the rebuild, and getCurrent
		// at each level reads the image now stored for that range. For example, replacing the
		// known image while at level 0 keeps the unknown image on screen.
		int currentLevel = stateDrawable.getLevel();
		stateDrawable.setLevel(UNKNOWN_LEVEL);
		Drawable unknownDrawable = level == UNKNOWN_LEVEL ? drawable : stateDrawable.getCurrent();
		stateDrawable.setLevel(KNOWN_LEVEL);
		Drawable knownDrawable = level == KNOWN_LEVEL ? drawable : stateDrawable.getCurrent();
		// A new list replaces the old one, so the image view has to be given it again.
		stateDrawable = new LevelListDrawable();
		stateDrawable.addLevel(UNKNOWN_LEVEL, UNKNOWN_LEVEL_HIGH, unknownDrawable);
		stateDrawable.addLevel(KNOWN_LEVEL, KNOWN_LEVEL_HIGH, knownDrawable);
		stateDrawable.setLevel(currentLevel);
		centerImageView.setImageDrawable(stateDrawable);
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setIsStartGravity(boolean isStartGravity) {
		this.isStartGravity = isStartGravity;
		invalidate();
	}

	/**
	 * Child view for the rings and the centre disc, whose background bounds are set by RingsView
	 * rather than by View.
	 */
	private class MyView extends View {
		public MyView(Context context) {
			super(context);
		}

		public MyView(Context context, AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);
		}

		public MyView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void draw(Canvas canvas) {
			// Clears View's private size-changed flag before every draw so the bounds from
			// invalidateDrawableBounds are not overwritten. If the field is missing, the error is
			// logged and View resizes the background as usual.
			suppressChangingBackgroundBounds(this);
			super.draw(canvas);
		}

		// Stops View from resizing the background to the view bounds before drawing
		private void suppressChangingBackgroundBounds(View view) {
			try {
				Field f = View.class.getDeclaredField("mBackgroundSizeChanged");
				f.setAccessible(true);
				f.setBoolean(view, false);
			} catch (NoSuchFieldException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (IllegalAccessException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * GradientDrawable used for the rings and the disc so that onBoundsChange can hold on to
	 * bounds set by this view.
	 */
	private class MyGradientDrawable extends GradientDrawable {
		MyGradientDrawable(Orientation orientation, int[] colors) {
			super(orientation, colors);
		}

		MyGradientDrawable() {
			super();
		}

		// Keeps the bounds that were set explicitly instead of the new ones
		@Override
		protected void onBoundsChange(Rect bounds) {
			if (!bounds.equals(getBounds())) {
				bounds.set(getBounds());
			}
			super.onBoundsChange(bounds);
		}
	}
}
