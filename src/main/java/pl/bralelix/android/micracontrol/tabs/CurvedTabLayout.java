/*
 * Lays out round tab buttons along a circular arc near the bottom of the layout, one button per
 * active spec. setTabButtonSpecList builds an ImageView for each spec or reuses an existing one,
 * and filters the active specs into activeTabs. The margins for each active button are computed
 * from the arc geometry, in onMeasure on API 24 and later and in onLayout before that. A click
 * maps the button back to its index among the active tabs, and selectTab moves the highlight and
 * notifies the listeners. The size setters should run before setTabButtonSpecList, because
 * prepareView and the drawables read them at that point.
 */
package pl.bralelix.android.micracontrol.tabs;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import pl.bralelix.android.micracontrol.CompatHelper;
import pl.bralelix.android.micracontrol.GradientHelper;
import pl.bralelix.android.micracontrol.R;

public class CurvedTabLayout extends RelativeLayout implements TabsViewGroup {

    private static final String TAG = CurvedTabLayout.class.getSimpleName();
    private static final int NO_TAB = -1;


    private final ArrayList<OnTabChangeListener> onTabChangeListeners = new ArrayList<>();

    /**
     * One Tab per spec in spec order, inactive ones included; activeTabs holds the active subset
     * in the same order.
     */
    private final ArrayList<Tab> tabs = new ArrayList<>();
    private final ArrayList<Tab> activeTabs = new ArrayList<>();
    private final OnClickListener onClickListener = new MyOnClickListener();

    /**
     * Only a starting value: onMeasure raises it to at least half the measured width.
     */
    private int radiusPx = 900;
    /**
     * Index into activeTabs, not into tabs.
     */
    private int selectedPosition = NO_TAB;
    private int baseBottomPaddingPx;
    private int tabButtonRadiusPx;
    private int tabButtonOutlinePx;
    private int tabButtonBorderPaddingPx;

    public CurvedTabLayout(Context context) {
        super(context);
    }

    public CurvedTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurvedTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CurvedTabLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }


    public void setRadiusPx(int radiusPx) {
        this.radiusPx = radiusPx;
    }

    @Override
    public void setTabButtonSpecList(List<? extends TabButtonSpec> tabButtonSpecList) {
        if (this.tabs.size() > tabButtonSpecList.size()) {
            // Trims trailing entries so that tabs never holds more entries than there are specs.
            this.tabs.removeAll(this.tabs.subList(tabButtonSpecList.size(), this.tabs.size()));
        } else {
            this.tabs.ensureCapacity(tabButtonSpecList.size());
        }

        // Children are re-added below in spec order, so view order follows the new list. Views are
        // reused, so the old highlight is cleared and set again on the kept selection below.
        removeAllViews();
        for (Tab tab : this.tabs) {
            tab.view.setSelected(false);
        }

        for (int i = 0; i < tabButtonSpecList.size(); i++) {

            TabButtonSpec tabButtonSpec = tabButtonSpecList.get(i);
            // Reuses the view that sat at the same index, so its state-list background is built
            // only once.
            View view = this.tabs.size() > i ? this.tabs.get(i).view : null;
            Tab tab = new Tab(tabButtonSpec, prepareView(tabButtonSpec, view));
            if (this.tabs.size() > i) {
                this.tabs.set(i, tab);
            } else {
                this.tabs.add(tab);
            }
            addView(tab.view);
        }

        initActiveTabs();
        // A kept selection that is still in range stays selected; otherwise the first active tab
        // is selected and listeners are told. For example, with position 3 and only two active
        // tabs, selectTab(0) runs. With no active tabs, selectedPosition is left as it was.
        if (selectedPosition == NO_TAB || selectedPosition >= activeTabs.size()) {
            if (activeTabs.size() > 0) {
                selectTab(0);
            }
        } else {
            // Restores the highlight without notifying listeners, since the index did not change.
            activeTabs.get(selectedPosition).view.setSelected(true);
        }
    }

    private void initActiveTabs() {
        activeTabs.clear();
        for (Tab tab : tabs) {
            if (tab.tabButtonSpec.isActive()) {
                activeTabs.add(tab);
            }
        }
    }

    private View prepareView(TabButtonSpec tabButtonSpec, View currentView) {

        ImageView view;
        if (currentView != null && currentView instanceof ImageView) {
            view = (ImageView) currentView;
        } else {
            view = new ImageView(getContext());
            StateListDrawable background = new StateListDrawable();
            // State_selected is added before the wildcard because StateListDrawable picks the
            // first matching entry, and WILD_CARD matches every state.
            background.addState(new int[]{android.R.attr.state_selected}, getSelectedDrawable());
            background.addState(StateSet.WILD_CARD, getNotSelectedDrawable());
            CompatHelper.setBackground(view, background);
        }
        // Inactive views return early with no icon, tag or new params, and they get no margins
        // because they are not in activeTabs.
        if (!tabButtonSpec.isActive()) {
            view.setVisibility(INVISIBLE);
            return view;
        } else {
            view.setVisibility(VISIBLE);
        }
        view.setImageResource(tabButtonSpec.getIconRes());
        view.setOnClickListener(onClickListener);
        view.setTag(tabButtonSpec);

        // A square that holds the circle plus its outline on each side, e.g. radius 20 and outline
        // 2 give 44 px.
        int viewSize = (tabButtonRadiusPx + tabButtonOutlinePx) * 2; //px
        LayoutParams params = new LayoutParams(viewSize, viewSize);
        params.addRule(ALIGN_PARENT_BOTTOM);
        view.setLayoutParams(params);

        return view;
    }

    GradientDrawable getNotSelectedDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(getContext(), R.color.secondaryText));
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setStroke(tabButtonOutlinePx, ContextCompat.getColor(getContext(), android.R.color.white));
        return drawable;
    }

    private GradientDrawable getSelectedDrawable() {
        GradientDrawable drawable = GradientHelper.getGradientDrawable(getContext(), tabButtonRadiusPx * 2);
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setStroke(tabButtonOutlinePx, ContextCompat.getColor(getContext(), android.R.color.white));
        return drawable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Keeps the radius at least half the width, e.g. a 2000 px width lifts 900 to 1000. Once
        // tabButtonBorderPaddingPx is not negative, this keeps the square-root argument in
        // prepareMarginsForTabs from going negative.
        if (this.radiusPx < measuredWidth / 2) {
            this.radiusPx = measuredWidth / 2;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            prepareMarginsForTabs();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            prepareMarginsForTabs();
        }
        // Passes true so RelativeLayout positions the children even when its own bounds are
        // unchanged, which picks up the new margins.
        super.onLayout(true, l, t, r, b);
    }

    private void prepareMarginsForTabs() {
        // Example: width 1080 and padding 40 give sideLength 500. With radius 900, chordDistance
        // is sqrt(810000 - 250000) ≈ 748.3 and angle is about 1.178 rad.
        double sideLength = (double) (getMeasuredWidth()) / 2D - tabButtonBorderPaddingPx;//b/2 (in trigonometric arc formulas)
        //distance from the center of the circle to the chord
        double chordDistance = Math.sqrt(Math.pow(radiusPx, 2D) - Math.pow(sideLength, 2D));
        double angle = Math.atan(sideLength / chordDistance) * 2D;

        // The first active tab sits at u = 0, the left end of the chord. The last sits at u =
        // -angle, the right end. The others are spaced evenly in between; a single tab sits midway.
        for (int i = 0; i < activeTabs.size(); i++) {
            //rotation angle of current view's position
            double u = -angle * (activeTabs.size() > 1 ? (double) i / (double) (activeTabs.size() - 1) : 0.5D);
            //x of the left end of the chord, relative to the center of the circle
            double xStart = -sideLength;
            double cosU = Math.cos(u);
            double sinU = Math.sin(u);

            //distance of the rotated point from the bottom edge
            int yU = baseBottomPaddingPx + (int) (radiusPx - (xStart * sinU + cosU * chordDistance));

            View tabButtonView = activeTabs.get(i).view;
            int viewWidth = tabButtonView.getMeasuredWidth();
            int viewHeight = tabButtonView.getMeasuredHeight();
            //x of the rotated point translated to the view's coordinates, shifted by half of the tab button width
            double xU = xStart * cosU - chordDistance * sinU + sideLength + tabButtonBorderPaddingPx - (double) viewWidth / 2D;

            LayoutParams layoutParams = (LayoutParams) tabButtonView.getLayoutParams();
            int left = (int) xU;
            // Right is the space left after left plus the button width, so together they pin the
            // button's horizontal position.
            int right = (int) (getMeasuredWidth() - (viewWidth + xU));
            int top = 0;
            // Subtracting half the height puts the button's centre at yU above the bottom edge,
            // since the button is aligned to the parent bottom.
            int bottom = (int) (yU - (double) viewHeight / 2D);
            layoutParams.setMargins(left, top, right, bottom);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Start and end margins are set as well, so that they do not override the left and
                // right values.
                layoutParams.setMarginStart(left);
                layoutParams.setMarginEnd(right);
            }
            Log.d(TAG, MessageFormat.format("onLayout: margins in {0}. tab (l, t, r, b): {1}, {2}, {3}, {4}", i, xU, top, right, bottom));
        }
    }

    @Override
    public void addOnTabChangeListener(OnTabChangeListener listener) {
        this.onTabChangeListeners.add(listener);
    }

    @Override
    public void removeOnTabChangeListener(OnTabChangeListener listener) {
        this.onTabChangeListeners.remove(listener);
    }

    @Override
    public void selectTab(int position) {
        // Clears the old highlight only when the old index is still in range, because the list of
        // active tabs may have shrunk.
        if (this.selectedPosition != NO_TAB && this.selectedPosition < activeTabs.size()) {
            activeTabs.get(this.selectedPosition).view.setSelected(false);
        }
        this.selectedPosition = position;
        // The position must lie within activeTabs, and listeners are notified even when the
        // position equals the current one.
        activeTabs.get(this.selectedPosition).view.setSelected(true);
        for (OnTabChangeListener listener : onTabChangeListeners) {
            listener.onChange(this.selectedPosition);
        }
    }

    @Override
    public void notifyTabButtonSpecListChanged() {
        for (Tab tab : tabs) {
            // Views are refreshed in place but not re-added, so their child order stays the same,
            // and the selection is not rechecked here.
            tab.view = prepareView(tab.tabButtonSpec, tab.view);
        }
        initActiveTabs();
        //request a new layout pass later, so the margins get recalculated
        this.post(() -> getParent().requestLayout());

    }

    public void setBaseBottomPaddingPx(int baseBottomPaddingPx) {
        this.baseBottomPaddingPx = baseBottomPaddingPx;
    }

    public void setTabButtonRadiusPx(int tabButtonRadiusPx) {
        this.tabButtonRadiusPx = tabButtonRadiusPx;
    }

    public void setTabButtonOutlinePx(int tabButtonOutlinePx) {
        this.tabButtonOutlinePx = tabButtonOutlinePx;
    }

    public void setTabButtonBorderPaddingPx(int tabButtonBorderPaddingPx) {
        this.tabButtonBorderPaddingPx = tabButtonBorderPaddingPx;
    }

    /**
     * Pairs a spec with its button; the view is mutable because notifyTabButtonSpecListChanged
     * reassigns it.
     */
    private class Tab {

        TabButtonSpec tabButtonSpec;
        View view;

        public Tab(TabButtonSpec tabButtonSpec, View view) {
            this.tabButtonSpec = tabButtonSpec;
            this.view = view;
        }

    }

    private class MyOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            for (int i = 0; i < activeTabs.size(); i++) {
                // Matches by identity, so a view not in activeTabs, such as one whose spec became
                // inactive but kept its listener, is ignored.
                if (activeTabs.get(i).view == v) {
                    selectTab(i);
                    break;
                }
            }
        }
    }
}
