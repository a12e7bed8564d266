/*
 * Keeps the current view and a ControlPanelModel. Attaching a view immediately pushes the model's
 * armed state to it, and detaching drops the reference. setControlPanelModel must run before
 * attachView, because initView reads the model.
 */
package pl.bralelix.android.micracontrol.mainview;

import pl.bralelix.android.micracontrol.ControlPanelModel;

public class PartitionsPresenterImpl implements PartitionsPresenter {
    PartitionsView view;
    private ControlPanelModel controlPanelModel;

    @Override
    public void attachView(PartitionsView view) {
        this.view = view;
        initView();
    }

    private void initView() {
        // Forwards the model's Boolean unchanged, so null reaches the view as the unknown state.
        view.onArmed(controlPanelModel.isArm());
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    public void setControlPanelModel(ControlPanelModel controlPanelModel) {
        this.controlPanelModel = controlPanelModel;
    }
}
