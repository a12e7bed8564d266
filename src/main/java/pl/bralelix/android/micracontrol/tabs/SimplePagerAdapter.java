/*
 * Feeds a ViewPager with fragments for the active pages of one list. It keeps its own filtered
 * copy, rebuilt at construction and on each notifyDataSetChanged, so a change to Page.setActive
 * shows only after that call. getItem creates the page's fragment class by reflection and passes
 * it the page args, falling back to a placeholder fragment on failure.
 */
package pl.bralelix.android.micracontrol.tabs;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.bralelix.android.micracontrol.Log;

/**
 * Pages of a single layer
 */
class SimplePagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = "SimplePagerAdapter";

    private final List<Page> visiblePages = new ArrayList<>();
    private final List<? extends Page> pages;

    SimplePagerAdapter(FragmentManager fm, List<? extends Page> pages) {
        super(fm);
        this.pages = pages;
        prepareVisiblePages();
    }

    private void prepareVisiblePages() {
        visiblePages.clear();
        for (Page page : pages) {
            if (page.isActive()) {
                visiblePages.add(page);
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        try {
            Page currentPage = visiblePages.get(position);
            // newInstance needs an accessible no-argument constructor; the two caught failures end
            // in DummyFragment.
            Fragment fragment = currentPage.getContentClass().newInstance();
            fragment.setArguments(currentPage.getArgs());
            return fragment;
        } catch (InstantiationException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return new DummyFragment();
    }

    @Override
    public void notifyDataSetChanged() {
        prepareVisiblePages();
        // The copy is rebuilt before the super call so that getCount already reports the new size
        // when the pager reacts.
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter builds fragment tags from this id, so each page keeps its own
        // cached fragment even where two pages share a content class.
        return this.visiblePages.get(position).getId().hashCode();
    }

    @Override
    public int getCount() {
        return visiblePages.size();
    }

    @Override
    public Parcelable saveState() {
        return super.saveState();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every item as gone makes the pager re-instantiate the items at each position
        // after a data change, so added, removed or reordered pages show.
        return POSITION_NONE;
    }

    public static class DummyFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView textView = new TextView(getActivity());
            textView.setText("Something went wrong!");
            return textView;
        }
    }
}
