/*
 * Lets a view hold and return the Presenter it works with.
 */
package pl.bralelix.android.micracontrol;

public interface ViewInterface
{
    void setPresenter(Presenter presenter);
    
    Presenter getPresenter();
}
