/*
 * Keeps process-wide state for the control screens: the current control panel model, one lazily
 * created partitions presenter and the most recently built layout helper. attachPresenter links a
 * view and its presenter in both directions, and detachPresenter undoes that link. The presenter
 * outlives the views, so a recreated view reattaches to the same instance.
 */
package pl.bralelix.android.micracontrol.application;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.text.MessageFormat;

import pl.bralelix.android.micracontrol.ControlPanelModel;
import pl.bralelix.android.micracontrol.Presenter;
import pl.bralelix.android.micracontrol.ViewInterface;
import pl.bralelix.android.micracontrol.mainview.ControlViewGroupHelper;
import pl.bralelix.android.micracontrol.mainview.MainActivity;
import pl.bralelix.android.micracontrol.mainview.PartitionsPresenter;
import pl.bralelix.android.micracontrol.mainview.PartitionsPresenterImpl;
import pl.bralelix.android.micracontrol.mainview.PartitionsView;

/**
 * Custom Application class. Remember MVP presenters references.
 */
public class MicraApp extends Application {

    private ControlPanelModel controlPanelModel;

    private PartitionsPresenterImpl partitionsPresenter;

    /**
     * Created on the first call and kept for the life of the process. Each call hands it the model
     * that the application holds now, so a view attached later reads the current profile.
     */
    public PartitionsPresenter getPartitionsPresenter() {
        if (partitionsPresenter == null) {
            partitionsPresenter = new PartitionsPresenterImpl();
        }
        partitionsPresenter.setControlPanelModel(getControlPanelModel());
        return partitionsPresenter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // add crashlytics
        Fabric.with(this, new Crashlytics());
    }

    /**
     * Only views whose class implements PartitionsView are accepted. Any other view throws
     * IllegalArgumentException before either side is touched. The presenter learns of the view
     * first, then the view stores the presenter.
     */
    public void attachPresenter(ViewInterface view) {
        Presenter presenter;
        if (PartitionsView.class.isAssignableFrom(view.getClass())) {
            presenter = getPartitionsPresenter();
        } else {
            throw new IllegalArgumentException(MessageFormat.format("Unknown view's class: {0} !", view.getClass().getName()));
        }
        presenter.attachView(view);
        view.setPresenter(presenter);
    }

    /**
     * Needs a view that was attached earlier, because it calls detachView on the presenter the
     * view holds. It then clears the view's reference and keeps the presenter for the next attach.
     */
    public void detachPresenter(ViewInterface view) {
        Presenter presenter = view.getPresenter();
        presenter.detachView();
        view.setPresenter(null);
    }

    public ControlPanelModel getControlPanelModel() {
        return controlPanelModel;
    }

    public void setControlPanelModel(ControlPanelModel controlPanelModel) {
        this.controlPanelModel = controlPanelModel;
    }

    /**
     * Builds a fresh helper for the given activity, which measures the current display, and
     * replaces the stored one. getControlViewGroupHelper returns it until the next call.
     */
    public ControlViewGroupHelper getNewControlViewGroupHelper(MainActivity activity) {
        controlViewGroupHelper = new ControlViewGroupHelper(activity);
        return controlViewGroupHelper;
    }

    public ControlViewGroupHelper getControlViewGroupHelper() {
        return controlViewGroupHelper;
    }

    private ControlViewGroupHelper controlViewGroupHelper;
}
