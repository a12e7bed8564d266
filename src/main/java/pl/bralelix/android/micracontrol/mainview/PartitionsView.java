/*
 * View side of the partitions screen; it receives an armed state that may be null.
 */
package pl.bralelix.android.micracontrol.mainview;

import pl.bralelix.android.micracontrol.ViewInterface;

public interface PartitionsView extends ViewInterface {

    void onArmed(Boolean armed);
}
