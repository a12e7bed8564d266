package pl.bralelix.android.micracontrol.tabs;

import java.util.List;

interface TabsViewGroup {

    /**
     * List order sets button order. Views at equal indices are reused.
     */
    void setTabButtonSpecList(List<? extends TabButtonSpec> tabs);

    void addOnTabChangeListener(OnTabChangeListener l);

    void removeOnTabChangeListener(OnTabChangeListener l);

    /**
     * Selects a tab button and notifies the listeners
     *
     * @param index position among the active tabs
     */
    void selectTab(int index);

    /**
     * Notifies that components of TabButtonSpec have changed
     */
    void notifyTabButtonSpecListChanged();
}
