package pl.bralelix.android.micracontrol.tabs;

import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Helper class for holding pages of many view pagers that depends on each other.
 * It is assumed that the set of pages of each layer, has an field <code>Page#parentId</code>, which is the value
 * of the identifier of a parental page.
 * </p>
 * <p>It synchronizes view pager scrolling of each layer by using {@link ViewPager#beginFakeDrag()},
 * {@link ViewPager#fakeDragBy(float)} and {@link ViewPager#endFakeDrag()} methods in best effort.</p>
 * <p>If there are two or more layers, the 'main layer' of pages is the last passed page list as the <code>pages</code>
 * parameter in constructor.</p>
 */
public class MultiLayersPager implements View.OnTouchListener {

    /**
     * These lists are rebuilt in place in refreshVisiblePages. Adapters and scroll listeners hold
     * references to the same instances.
     */
    private final List<List<? extends Page>> pages;
    private final List<List<Page>> visiblePages;
    private final ViewPager[] pagers;
    private final int layersCount;

    /**
     * @param fragmentManager activity fragment manager
     * @param pages           list of pages for each layer. The last layer is the main one.
     * @param pagers          view pagers for each layer
     */
    public MultiLayersPager(FragmentManager fragmentManager, List<List<? extends Page>> pages, ViewPager... pagers) {
        this.pages = pages;
        this.visiblePages = new ArrayList<>();
        initVisiblePages(pages);
        this.pagers = pagers;
        // Only the first layersCount pagers get an adapter and listeners.
        this.layersCount = Math.min(pagers.length, visiblePages.size());
        prepareAdapters(fragmentManager);
        // Each layer i drives layer i-1, from the main layer down to 1. Layer 0 has no parent to
        // drive.
        for (int i = layersCount - 1; i >= 1; i--) {
            initLayersListeners(pagers, i);
        }
    }

    private void prepareAdapters(FragmentManager fragmentManager) {
        for (int i = 0; i < layersCount; ++i) {
            pagers[i].setAdapter(new SimplePagerAdapter(fragmentManager, visiblePages.get(i)));
        }
    }

    /**
     * Returns the index of the parent page whose id equals the sub page's parentId, or
     * defaultIndex if none matches.
     */
    private static int getParentIndex(List<? extends Page> subPages, List<? extends Page> parentPages, int position, int defaultIndex) {
        for (int i = 0; i < parentPages.size(); ++i) {
            if (parentPages.get(i).getId().equals(subPages.get(position).getParentId())) {
                return i;
            }
        }
        return defaultIndex;
    }

    private void initVisiblePages(List<List<? extends Page>> pages) {
        visiblePages.clear();
        for (List<? extends Page> pageList : pages) {
            List<Page> visiblePages = new ArrayList<>();
            for (Page page : pageList) {
                if (page.isActive()) {
                    visiblePages.add(page);
                }
            }
            this.visiblePages.add(visiblePages);
        }

    }

    /**
     * position indexes the visible pages of the main layer.
     */
    public void setPosition(int position) {
        if (layersCount == 0) {
            return;
        }
        pagers[layersCount - 1].setCurrentItem(position);
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        if (layersCount > 0) {
            pagers[layersCount - 1].addOnPageChangeListener(onPageChangeListener);
        }
    }

    public void removeOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        if (layersCount > 0) {
            pagers[layersCount - 1].removeOnPageChangeListener(onPageChangeListener);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (layersCount == 0) {
            return false;
        }
        // Touches always go to the main pager and are consumed.
        pagers[layersCount - 1].dispatchTouchEvent(event);
        return true;
    }

    /**
     * Add onPageChanged listener to the <code>layerNo</code> pager, which adjusts the scroll offset of
     * the layerNo - 1.
     *
     * @param pagers  view pagers
     * @param layerNo number of the view pager, for which scrolling actions are here registered. Index counted from the
     *                viewpagers[layerNo]
     */
    private void initLayersListeners(ViewPager[] pagers, int layerNo) {
        if (layerNo - 1 >= layersCount) {
            return;
        }
        final ViewPager subPager = pagers[layerNo];
        final ViewPager parentPager = pagers[layerNo - 1];
        final List<Page> subPages = visiblePages.get(layerNo);
        final List<Page> parentPages = visiblePages.get(layerNo - 1);

        subPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The last page has no next page to compare with, so the parent is left alone.
                if (position == subPages.size() - 1) {
                    return;
                }
                // Falls back to the parent's current item when no parent id matches.
                int parentIndex = getParentIndex(position, parentPager.getCurrentItem());
                // Sibling pages under the same parent hold the parent at its page. Otherwise the
                // parent moves with the offset. fakeDragBy(scrollX − target) leaves scrollX at
                // target: width 1080, index 1 and offset 0.25 give 1350. beginFakeDrag does
                // nothing while a drag is already running.
                if (subPages.get(position).getParentId().equals(subPages.get(position + 1).getParentId())) {
                    parentPager.beginFakeDrag();
                    parentPager.fakeDragBy(parentPager.getScrollX() - (subPager.getWidth() * parentIndex));
                } else {
                    parentPager.beginFakeDrag();
                    parentPager.fakeDragBy(parentPager.getScrollX() - (int) (subPager.getWidth() * (parentIndex + positionOffset)));
                }
            }


            private int getParentIndex(int position, int defaultIndex) {
                return MultiLayersPager.getParentIndex(subPages, parentPages, position, defaultIndex);
            }

            @Override
            public void onPageSelected(int selectedPosition) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The fake drag lasts the whole gesture and ends only once the sub pager is idle.
                if (state == ViewPager.SCROLL_STATE_IDLE) {

                    if (parentPager.isFakeDragging()) {
                        parentPager.endFakeDrag();
                    }
                }
            }
        });
    }

    /**
     * Call after changing the active flags of pages.
     */
    public void notifyPagesChanged() {
        refreshVisiblePages();
        for (int i = 0; i < layersCount; ++i) {
            pagers[i].getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * The lists are refilled in place so the adapters and closures holding them see the change.
     */
    private void refreshVisiblePages() {
        for (int layerNo = 0; layerNo < visiblePages.size(); layerNo++) {
            List<Page> currentVisiblePages = visiblePages.get(layerNo);
            currentVisiblePages.clear();
            List<? extends Page> activePages = pages.get(layerNo);
            for (Page activePage : activePages) {
                if (activePage.isActive()) {
                    currentVisiblePages.add(activePage);
                }
            }
        }
    }

    /**
     * Resets the parent pager to its first item and forces the main pager to refresh its current item asynchronously
     */
    public void invalidateCurrentItems() {
        if (layersCount < 2) {
            return;
        }
        int lastLayerNo = layersCount - 1;
        final ViewPager viewPager = pagers[lastLayerNo];
        pagers[lastLayerNo - 1].setCurrentItem(0);
        // A 1 px fake drag in the next frame makes the main pager invalidate its current item. It
        // needs at least two visible pages.
        viewPager.post(() -> {
            if (visiblePages.get(lastLayerNo).size() < 2) {
                return;
            }
            viewPager.beginFakeDrag();
            viewPager.fakeDragBy(1f); //make it invalidate
            viewPager.endFakeDrag();
        });

    }
}
