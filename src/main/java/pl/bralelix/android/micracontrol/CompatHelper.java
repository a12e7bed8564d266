package pl.bralelix.android.micracontrol;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helper class for some compatibility issues between API levels
 */
public class CompatHelper
{

    /**
     * Set drawable to the view
     * That method can be used on an API independent way
     * on android >= 16 it is identical to {@link View#setBackground(Drawable)}
     * on android < 16 it is identical {@link View#setBackgroundDrawable(Drawable)}
     *
     * @param view to which will be applied background
     * @param drawable to be set
     */
    public static void setBackground(View view, Drawable drawable)
    {
        // setBackground exists only from API 16; older devices have only the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }


    /**
     * set generated view id
     * That method can be used on an API independent way
     * on android >= 17 it is identical to {@link View#generateViewId()}
     * on android < 17 it is identical to {@link CompatHelper#generateViewId()}
     *
     * @param view to which id will be set
     */
    public static void setGeneratedViewId(View view)
    {
        int id = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            id = View.generateViewId();
        } else {
            id = generateViewId();
        }

        view.setId(id);
    }


    /**
     * Shared across all callers, so ids stay unique within the process; the first id handed out is
     * 1.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     *
     * @return a generated ID value
     */
    public static int generateViewId()
    {
        // compareAndSet fails if another thread moved the counter first, so re-read and retry
        // until this increment wins. After 0x00FFFFFF is returned, the next id is 1.
        for (;;) {
            final int result = sNextGeneratedId.get();
            // keep generated ids below the range with a nonzero high byte
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

}
