/*
 * A page that is also a tab button spec, so one list can drive both a pager adapter and
 * CurvedTabLayout. The inherited active flag hides the page and its button together, and the icon
 * resource is the button image.
 */
package pl.bralelix.android.micracontrol.tabs;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Page with the specification of its tab button
 */
public class TabPage extends Page implements TabButtonSpec {
    private int iconRes;

    public TabPage(String id, Class<? extends Fragment> contentClass, Bundle args, int iconRes, boolean active) {
        super(id, contentClass, args, active);
        this.iconRes = iconRes;
    }

    public TabPage(String id, Class<? extends Fragment> contentClass, Bundle args, int iconRes) {
        this(id, contentClass, args, iconRes, true);
    }

    /**
     * This overload always creates an active page, and parentId links it to a page in the layer
     * above.
     */
    public TabPage(String id, Class<? extends Fragment> contentClass, Bundle args, int iconRes, String parentId) {
        this(id, contentClass, args, iconRes, true);
        setParentId(parentId);
    }

    public TabPage(String id, Class<? extends Fragment> contentClass, Bundle args, int iconRes, boolean active, String parentId) {
        super(id, contentClass, args, active);
        this.iconRes = iconRes;
        setParentId(parentId);
    }

    @Override
    public int getIconRes() {
        return this.iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
}
