/*
 * Describes one pager page: an id, the fragment class to create, its argument bundle, an active
 * flag that decides whether adapters show it, and an optional parent id. The id and args are fixed
 * after construction, while the class, flag and parent can change.
 */
package pl.bralelix.android.micracontrol.tabs;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Page of a view pager
 */
public class Page {

    private final String id;

    private Class<? extends Fragment> contentClass;

    private final Bundle args;

    private boolean active;

    private String parentId;

    public Page(String id, Class<? extends Fragment> contentClass, Bundle args) {
        // Pages are active unless stated otherwise, and parentId starts as null.
        this(id, contentClass, args, true);
    }

    public Page(String id, Class<? extends Fragment> contentClass, Bundle args, boolean active) {
        this.id = id;
        this.contentClass = contentClass;
        this.args = args;
        this.active = active;
    }

    public Class<? extends Fragment> getContentClass() {
        return contentClass;
    }

    public void setContentClass(Class<? extends Fragment> contentClass) {
        this.contentClass = contentClass;
    }

    /**
     * SimplePagerAdapter uses the hash of this id as the item id, so the id ties a page to its
     * cached fragment.
     */
    public String getId() {
        return id;
    }

    public Bundle getArgs() {
        return args;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
