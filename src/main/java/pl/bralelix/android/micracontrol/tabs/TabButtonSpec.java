/*
 * Supplies a tab button's icon resource and whether the button counts as active.
 */
package pl.bralelix.android.micracontrol.tabs;

interface TabButtonSpec {

    int getIconRes();

    boolean isActive();

}
