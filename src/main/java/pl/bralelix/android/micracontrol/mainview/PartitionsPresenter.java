/*
 * Presenter contract for the partitions screen, tied to PartitionsView.
 */
package pl.bralelix.android.micracontrol.mainview;

import pl.bralelix.android.micracontrol.Presenter;

public interface PartitionsPresenter extends Presenter<PartitionsView> {
}
