package pl.bralelix.android.micracontrol;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start under Robolectric (README: the start command), not a test: it launches the
 * activity that answers MAIN / LAUNCHER, taps the splash as a user would, and prints the activity
 * that it reaches with the texts on its screen.
 */
public class Start extends AppTestBase {

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        System.out.println("Application: " + app.getClass().getName());
        Activity splash = launch(launcher.setClassName(app, info.activityInfo.name));
        System.out.println("Launched: " + splash.getClass().getName());
        Activity reached = launch(tapAndWait(splash));
        System.out.println("Reached: " + reached.getClass().getName());
        for (String text : texts(reached.getWindow().getDecorView())) {
            if (!text.isEmpty()) {
                System.out.println("  " + text);
            }
        }
    }
}
