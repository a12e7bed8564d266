/*
 * Splits the screen height among stacked areas. The constructor starts from the full display size
 * and hands the space left by one area to the next. CommonBars takes the status bar, toolbar and
 * state bar heights, TabButtonsAndRings fits a fixed-proportion ring view into what remains and
 * passes on the rest, and CornerInfo only checks that enough height is left. TabButtonsAndRings
 * then turns its design units into pixels with one scale factor derived from the width it chose.
 */
package pl.bralelix.android.micracontrol.mainview;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;

import java.text.MessageFormat;

import pl.bralelix.android.micracontrol.Utils;

/**
 * Class for calculating layout size, stored for reuse in partitions views etc.
 * <p>
 * <p>Be careful! This code needs height greater than width for main controls view group - it is fixed and we don't want
 * to make more complicated algorithm here</p>
 */
@SuppressWarnings("WeakerAccess")
public class ControlViewGroupHelper {

    private Activity activity;

    private final CommonBars commonBars;
    private final TabButtonsAndRings tabButtonsAndRings;
    private final CornerInfo cornerInfo;

    public ControlViewGroupHelper(Activity activity) {
        // Must be stored before CommonBars is created, because that class reads activity when its
        // status-bar field is initialised.
        this.activity = activity;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Point point = new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
        commonBars = new CommonBars();
        point = commonBars.takeDimensions(point);
        tabButtonsAndRings = new TabButtonsAndRings();
        tabButtonsAndRings.takeDimensions(point);
        cornerInfo = new CornerInfo();
        // CornerInfo's result is dropped. If CommonBars finds the screen too short, or the
        // remainder is under CornerInfo's needed height, the constructor throws
        // IllegalArgumentException.
        cornerInfo.takeDimensions(point);
    }

    public TabButtonsAndRings getTabButtonsAndRings() {
        return tabButtonsAndRings;
    }

    public CommonBars getCommonBars() {
        return commonBars;
    }

    private interface ViewSpec {
        Point takeDimensions(Point point);
    }

    class TabButtonsAndRings implements ViewSpec {

        private final int BIGGER_RING_RADIUS = 190;

        private final int SMALLER_RING_RADIUS = 165;

        private final int WHEEL_RADIUS = 140;
        private final int CIRCLE_RADIUS = 99;
        private final int WHEEL_IMAGE_SIZE = 160;

        private final int TEXT_SIZE = 11;

        private final int RINGS_FROM_MIDDLE_BOTTOM_PADDING = 254;

        private final int RINGS_BOTTOM_PADDING = 64;

        /**
         * White border size of rings
         */
        private final double HALF_RINGS_BORDER = 4.0;

        private final int ABSTRACT_WIDTH = 380;

        private final int ABSTRACT_HEIGHT = 444;

        final double OUT_OF_BORDER = 12.5;
        /**
         * Ratio of OUT_OF_BORDER to ABSTRACT_WIDTH, about 0.0329. takeDimensions widens the view
         * by this share of the screen width on each side.
         */
        final double OUT_OF_BORDER_FACTOR = OUT_OF_BORDER / ABSTRACT_WIDTH;

        private final int TAB_BUTTON_RADIUS = 45;

        private final int TAB_BUTTON_OUTLINE = 4;

        /**
         * Middle of TabButton is lower than bottom of the smaller ring.
         */
        private final int TAB_BUTTONS_BASE_BOTTOM_PADDING = 57;

        /**
         * Space between TabButton's middle and ring
         */
        private final double TAB_BUTTONS_BASE_BORDER_PADDING = 72.5;

        private final double BUTTONS_RADIUS = 152.0;

        private final double THREE_BUTTONS_SIDE_MARGIN = 87.5;

        private final double THIRD_BUTTON_OVER_RINGS_MIDDLE = 112.0;

        private final double THREE_BUTTONS_ANGLE_SIN = 0.7368421052631579;

        private final int BUTTON_RADIUS = 30;

        private final int BUTTON_OUTLINE = 1;
        private final int BUTTON_IMAGE_SIZE = 50;

        private final double LOWER_BUTTON_ANGLE_RADIANS = Math.asin(0.35526315789473684);
        private final double UPPER_BUTTON_ANGLE_RADIANS = Math.asin(0.9671052631578947);

        private int width;
        private int height;

        /**
         * side margin to keep square proportions
         */
        private int sideMargin;

        /**
         * top margin to keep bottom side visible (when height too big)
         */
        private int topMargin;

        TabButtonsAndRings() {
        }


        @Override
        public Point takeDimensions(Point point) {
            int maxWidth = (int) (point.x * (1.0 + 2 * OUT_OF_BORDER_FACTOR));
            int maxHeight = maxWidth * ABSTRACT_HEIGHT / ABSTRACT_WIDTH;
            if (point.y >= maxHeight) {
                width = maxWidth;
                height = maxHeight;
                // Negative whenever the view is wider than the available width, so the view
                // overhangs both screen edges by that many pixels.
                sideMargin = (int) ((point.x - width) / 2.0);
                topMargin = point.y - height;
                return new Point(point.x, point.y - height);
            } else {
                height = (int) (point.y * (1.0 + OUT_OF_BORDER_FACTOR));
                width = height * ABSTRACT_WIDTH / ABSTRACT_HEIGHT;
                sideMargin = (int) ((point.x - width) / 2.0);
                topMargin = point.y - height;
                return new Point(point.x, point.y - height);
            }
        }

        public double getFactor() {
            // Pixels per design unit. The getters that scale a constant multiply it by this and
            // truncate. With width 1151 the factor is about 3.029, so getBiggerRingRadiusPx gives
            // (int)(3.029*190) = 575.
            return width / (double) ABSTRACT_WIDTH;
        }

        public int getBiggerRingRadiusPx() {
            return (int) (getFactor() * BIGGER_RING_RADIUS);
        }

        public int getTabButtonsBaseBottomPaddingPx() {
            return (int) (getFactor() * (TAB_BUTTONS_BASE_BOTTOM_PADDING));
        }

        public int getTabButtonsBaseBorderPaddingPx() {
            return (int) (getFactor() * TAB_BUTTONS_BASE_BORDER_PADDING);
        }

        public int getTabButtonRadiusPx() {
            return (int) (getFactor() * (TAB_BUTTON_RADIUS));
        }

        public int getTabButtonOutlinePx() {
            return (int) (getFactor() * (TAB_BUTTON_OUTLINE));
        }

        /**
         * @return size in px of margin from left/top screen border to left border of whole view
         */
        public int getBorderMargin() {
            return (int) (getFactor() * 23.5);
        }

        /**
         * @return size in px of margin from left/right of this view to left/right sides of screen
         */
        public int getSideMarginPx() {
            return sideMargin;
        }

        /**
         * @return size in px of margin from top/bottom of this view to top/bottom sides of screen
         */
        public int getTopMarginPx() {
            return topMargin;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getRingsBottomPaddingPx() {
            return (int) (getFactor() * RINGS_BOTTOM_PADDING);
        }

        public int getButtonsRadiusPx() {
            return (int) (getFactor() * BUTTONS_RADIUS);
        }

        public int getWheelRadiusPx() {
            return (int) (getFactor() * (WHEEL_RADIUS));
        }

        public int getButtonRadiusPx() {
            return (int) (getFactor() * BUTTON_RADIUS);
        }

        public int getButtonOutlinePx() {
            return (int) (getFactor() * BUTTON_OUTLINE);
        }

        public int getHalfRadiusBorderPx() {
            return (int) (getFactor() * HALF_RINGS_BORDER);
        }

        public double getLowerButtonAngleRadians() {
            // Angles and the sine below do not depend on the view size, so they are returned as
            // they are rather than multiplied by getFactor.
            return LOWER_BUTTON_ANGLE_RADIANS;
        }

        public double getUpperButtonAngleRadians() {
            return UPPER_BUTTON_ANGLE_RADIANS;
        }

        public double getThreeButtonsAngleSin() {
            return THREE_BUTTONS_ANGLE_SIN;
        }
    }

    class CornerInfo implements ViewSpec {

        final int HEIGHT_DP = 20;

        final int TEXT_SIZE = 12;

        int width;

        int height;

        @SuppressWarnings("UnusedReturnValue")
        @Override
        public Point takeDimensions(Point point) {
            // Needs 32 dp of remaining height and takes the full remaining width. The point is
            // returned unchanged because nothing below this area consumes space.
            int dimension = Utils.dpToPx(32.0f);
            width = point.x;
            height = dimension;
            if (point.y < height) {
                throw new IllegalArgumentException(MessageFormat.format("Not enough place! Needed {0}px, but get {1}", height, point.y));
            } else {
                return point;
            }
        }

    }

    class CommonBars implements ViewSpec {

        final int STATUS_BAR_HEIGHT_PX = Utils.getStatusBarHeight(activity);

        final int TOOLBAR_HEIGHT_DP = 80;

        final int STATE_BAR_HEIGHT_DP = 30;

        int width;

        int height;

        @Override
        public Point takeDimensions(Point point) {
            // The toolbar and state bar heights are added in dp and converted once, then the
            // status bar pixel height is added. With 2000 px available and a combined 400 px,
            // (width, 1600) is returned. If the sum exceeds point.y, the method throws.
            int dimension = Utils.dpToPx(TOOLBAR_HEIGHT_DP + STATE_BAR_HEIGHT_DP);
            width = point.x;
            height = STATUS_BAR_HEIGHT_PX + dimension;
            int rest = (point.y - height);
            if (rest < 0) {
                throw new IllegalArgumentException(MessageFormat.format("Not enough place! Needed {0}px, but get {1}", height, point.y));
            } else {
                return new Point(point.x, rest);
            }
        }

        public int getStateBarHeightPx() {
            // Converted on each call from the same dp value that takeDimensions uses.
            return Utils.dpToPx(STATE_BAR_HEIGHT_DP);
        }
    }

}
