/*
 * Runs the start-up flow. Tapping SplashActivity through tapAndWait leads to ProfilesActivity, or
 * to a password prompt when a password is saved. setPassword saves settings and profiles and then
 * forgets the cached stores, so each test reads them back as a fresh launch would. The prompt and
 * its error dialogs are driven through their buttons. A third wrong password reveals a restore
 * button, and restoring wipes both the password and the profiles.
 */
package pl.bralelix.android.micracontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import pl.bralelix.android.micracontrol.activity.ProfilesActivity;
import pl.bralelix.android.micracontrol.activity.SplashActivity;
import pl.bralelix.android.micracontrol.application.MicraApp;

/** Start: the splash, the password prompt and the factory restore. */
public class StartTest extends AppTestBase {

    private void setPassword(String password) throws Exception {
        SettingsStore.getDefault(app).getSettings().setPassword(password);
        SettingsStore.getDefault(app).save(app);
        // The profiles are saved again after the password changes, so that they too are read back
        // only with it.
        ProfileStore.getDefault(app).save(app);
        forgetStores();
    }

    private AlertDialog prompt() {
        return (AlertDialog) dialog();
    }

    /** Types into the prompt and presses OK; the error dialog that answers is closed with OK. */
    private void enterWrong(String password) {
        AlertDialog prompt = prompt();
        ((EditText) prompt.findViewById(R.id.passwordTextNew)).setText(password);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // prompt() is called again after the click because the error is a newly shown AlertDialog,
        // not the prompt itself.
        AlertDialog error = prompt();
        assertEquals(app.getString(R.string.Bledne_haslo), message(error));
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void splashOpensTheProfileListOnATap() throws Exception {
        assertTrue(app instanceof MicraApp);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.findViewById(R.id.splashIconImageView).isShown());
        // tapAndWait gives back the Intent that the splash started.
        Intent next = tapAndWait(splash);
        assertEquals(ProfilesActivity.class.getName(), next.getComponent().getClassName());

        // left with back before the delay ends: nothing opens when it does
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.getOnBackPressedDispatcher().onBackPressed();
        // Interrupting guard ends the delay at once. A null result then shows that the back press,
        // not the timing, stopped the start.
        Field guard = SplashActivity.class.getDeclaredField("guard");
        guard.setAccessible(true);
        ((Thread) guard.get(splash)).interrupt();
        assertNull(waitFor(splash));
        assertNull(dialog());
    }

    @Test
    public void passwordPromptOpensTheListOnlyForTheRightPassword() throws Exception {
        storeProfile("Dom", PANEL);
        setPassword("tajne1");
        // the panel's text comes before the password is known
        receiveSms(PANEL, "MICRA v2.05 ARM");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With a password saved, the tap starts nothing and the password prompt appears instead.
        assertNull(tapAndWait(splash));
        enterWrong("tajne2");
        assertNull(nextStarted(splash));

        ((EditText) prompt().findViewById(R.id.passwordTextNew)).setText("tajne1");
        idle();
        assertEquals(ProfilesActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // The profile saved before the lock is still the only one after the text that arrived
        // while locked.
        assertEquals(1, ProfileStore.getDefault(app).getSize());
    }

    @Test
    public void threeWrongPasswordsOfferAFactoryRestore() throws Exception {
        storeProfile("Dom", PANEL);
        setPassword("tajne1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        tapAndWait(splash);
        enterWrong("a");
        enterWrong("b");
        // After two failures the restore button is still GONE; it appears only on the third.
        assertEquals(View.GONE, prompt().findViewById(R.id.SecureButtonRestore).getVisibility());
        enterWrong("c");
        View restore = prompt().findViewById(R.id.SecureButtonRestore);
        assertEquals(View.VISIBLE, restore.getVisibility());

        restore.performClick();
        idle();
        AlertDialog confirm = prompt();
        assertEquals(app.getString(R.string.CzyNaPewnoPrzywrocicUstawieniaFabryczne), message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ProfilesActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        forgetStores();
        // The stores are reloaded after the restore, so an empty password and no profiles show
        // that it reached storage, not only memory.
        assertFalse(SettingsStore.getDefault(app).getSettings().isPassword());
        assertEquals(0, ProfileStore.getDefault(app).getSize());
    }
}
