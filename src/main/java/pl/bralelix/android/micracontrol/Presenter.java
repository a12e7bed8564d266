/*
 * Presenter contract in which attachView binds a view of the type parameter View and detachView
 * releases it.
 */
package pl.bralelix.android.micracontrol;

public interface Presenter<View> {

    void attachView(View view);

    void detachView();
}
