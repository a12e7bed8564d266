/*
 * The Boolean return lets the armed state also be null, besides true and false.
 */
package pl.bralelix.android.micracontrol;

public interface ControlPanelModel {

    Boolean isArm();
}
