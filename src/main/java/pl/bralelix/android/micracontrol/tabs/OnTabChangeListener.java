/*
 * Receives the newly selected index among the active tabs.
 */
package pl.bralelix.android.micracontrol.tabs;

public interface OnTabChangeListener {

    void onChange(int selectedIndex);

}
