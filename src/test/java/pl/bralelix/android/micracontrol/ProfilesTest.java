/*
 * Drives ProfilesActivity and the screens it starts, ProfileEditActivity and SettingsActivity,
 * through clicks, context menu items and preference dialogs. Results are checked after
 * forgetStores() so that what counts is what was written to the app's files, not only the loaded
 * objects. One test feeds the six configuration replies of configReplies through receiveSms and
 * checks the codes, names and types stored after the last one. The password test checks that
 * settings stored under a password open only with it, while profiles stay readable.
 */
package pl.bralelix.android.micracontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ListView;

import androidx.gridlayout.widget.GridLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import pl.bralelix.android.micracontrol.activity.ProfilesActivity;
import pl.bralelix.android.micracontrol.activity.SettingsActivity;

/** The profile list and its screens: add, edit, delete, read the configuration, settings. */
public class ProfilesTest extends AppTestBase {

    /**
     * A new activity each time, so it lists the store as it is now.
     */
    private ProfilesActivity list() {
        return Robolectric.buildActivity(ProfilesActivity.class).setup().get();
    }

    /** Long-presses the first row and chooses the context menu's item at that position. */
    private void contextMenu(ProfilesActivity list, int item) {
        // Per the tests: item 0 reads the configuration, 1 edits, 2 deletes.
        ListView rows = list.findViewById(R.id.ListView);
        rows.getChildAt(0).performLongClick();
        idle();
        ((AlertDialog) dialog()).getListView().performItemClick(null, item, item);
        idle();
    }

    /** Opens the preference's dialog from the screen's list, types and presses OK. */
    private static void type(PreferenceActivity screen, int position, String text) {
        // The position is used both as list row and as preference index.
        screen.getPreferenceScreen().onItemClick(screen.getListView(), null, position, position);
        idle();
        EditTextPreference preference = (EditTextPreference) screen.getPreferenceScreen().getPreference(position);
        preference.getEditText().setText(text);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Built from the recorded Intent so its extras choose the profile to edit.
     */
    private ProfileEditActivity edit(Intent intent) {
        assertEquals(ProfileEditActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ProfileEditActivity.class, intent).setup().get();
    }

    /**
     * Reads back from the files, not from the loaded store.
     */
    private Profile reloaded(int index) throws Exception {
        forgetStores();
        return ProfileStore.getDefault(app).get(index);
    }

    /**
     * Saving warns until name and number are both set, and stores nothing before. The number typed
     * with spaces comes back as PANEL once unformatted.
     */
    @Test
    public void addedProfileIsStoredAndListed() throws Exception {
        ProfilesActivity list = list();
        assertEquals(app.getString(R.string.ListaProfili_BrakCentral), texts(list.findViewById(R.id.ListView)).get(0));
        list.findViewById(R.id.plusFloatingActionButton).performClick();
        ProfileEditActivity edit = edit(nextStarted(list));

        edit.findViewById(R.id.saveProfile).performClick();
        assertEquals(app.getString(R.string.Niektore_pola_puste), message(dialog()));
        type(edit, 0, "Dom");
        edit.findViewById(R.id.saveProfile).performClick();
        assertEquals(app.getString(R.string.Niektore_pola_puste), message(dialog()));
        assertEquals(0, ProfileStore.getDefault(app).getSize());

        type(edit, 1, "+48 600 100 200");
        ((GridLayout) edit.findViewById(R.id.iconGridLayout)).findViewWithTag(Profile.ImageType.HOME).performClick();
        edit.findViewById(R.id.saveProfile).performClick();
        // Finishing shows the save went through.
        assertTrue(edit.isFinishing());

        Profile stored = reloaded(0);
        assertEquals("Dom", stored.getName());
        assertEquals(PANEL, PhoneNumberHelper.getUnformatPhoneNumber(stored.getPhoneNumber()));
        assertEquals(Profile.ImageType.HOME, stored.getImageType());
        assertTrue(texts(list().findViewById(R.id.ListView)).contains("Dom"));
    }

    @Test
    public void emptyListRowStartsAddingAProfile() {
        ProfilesActivity list = list();
        ListView rows = list.findViewById(R.id.ListView);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(ProfileEditActivity.class.getName(), nextStarted(list).getComponent().getClassName());
    }

    /**
     * Editing keeps the id and the count, and the number stays as it was.
     */
    @Test
    public void editedProfileIsSavedInPlace() throws Exception {
        storeProfile("Dom", PANEL);
        ProfilesActivity list = list();
        contextMenu(list, 1);
        ProfileEditActivity edit = edit(nextStarted(list));
        type(edit, 0, "Garaż");
        edit.findViewById(R.id.saveProfile).performClick();

        assertEquals(1, ProfileStore.getDefault(app).getSize());
        Profile stored = reloaded(0);
        assertEquals("Garaż", stored.getName());
        assertEquals(PANEL, stored.getPhoneNumber());
        assertEquals(0, stored.getId());
    }

    @Test
    public void deletedProfileLeavesTheListAndTheStore() throws Exception {
        storeProfile("Dom", PANEL);
        ProfilesActivity list = list();
        contextMenu(list, 2);
        // The list shows its empty row at once, and the empty store after reloading shows the
        // deletion was saved.
        assertEquals(app.getString(R.string.ListaProfili_BrakCentral), texts(list.findViewById(R.id.ListView)).get(0));
        forgetStores();
        assertEquals(0, ProfileStore.getDefault(app).getSize());
    }

    /** A 16-byte name in Cp1250, as hex padded with 00. */
    static String hexName(String name) throws Exception {
        // Polish letters are single bytes in Cp1250, so "Garaż" is 5 bytes: 10 hex digits, then 22
        // zeros. Longer names are not cut.
        StringBuilder hex = new StringBuilder();
        for (byte b : name.getBytes("Cp1250")) {
            hex.append(String.format("%02X", b));
        }
        while (hex.length() < 32) {
            hex.append('0');
        }
        return hex.toString();
    }

    /** The six configuration replies of a panel. */
    static String[] configReplies() throws Exception {
        return new String[] {
            "RD104ARM105DARM104CLR104BLOK04ODBL",
            "RD203ON103TM104OFF1000000",
            "RD3" + hexName("Salon") + hexName("Kuchnia") + hexName("") + hexName(""),
            "RD4" + hexName("Garaż") + "41" + "1100000000000" + hexName("Światło") + hexName("Syrena"),
            "RD5" + hexName("") + hexName("") + hexName("") + hexName(""),
            "RD6" + hexName("") + hexName("") + hexName("") + hexName("Strych"),
        };
    }

    /**
     * Nothing is written after five replies: a ProfileStore built directly, not through
     * getDefault, reads partition 1 without codes. Only the sixth closes the progress and stores
     * the whole configuration.
     */
    @Test
    public void configurationIsReadFromTheSixReplies() throws Exception {
        storeProfile("Dom", PANEL);
        ProfilesActivity list = list();
        contextMenu(list, 0);
        assertEquals("READ_SETTINGS", lastSms().getText());
        assertEquals(PANEL, lastSms().getDestinationAddress());
        ProgressDialog progress = (ProgressDialog) dialog();
        assertEquals(6, progress.getMax());

        String[] replies = configReplies();
        for (int i = 0; i < 5; i++) {
            receiveSms(PANEL, replies[i]);
        }
        assertEquals(5, progress.getProgress());
        assertFalse(new ProfileStore(app).get(0).findPartition(1).hasSmses());
        receiveSms(PANEL, replies[5]);
        assertFalse(progress.isShowing());

        Profile stored = reloaded(0);
        Partition partition = stored.findPartition(1);
        assertEquals("ARM1", partition.getSms(Partition.SMS_ARM));
        assertEquals("DARM1", partition.getSms(Partition.SMS_DISARM));
        assertEquals("CLR1", partition.getSms(Partition.SMS_CLEAR));
        assertEquals("BLOK", stored.getSms(Profile.SMS_BYPASS));
        assertEquals("ODBL", stored.getSms(Profile.SMS_UNBYPASS));
        Output light = stored.findOutput(1);
        assertEquals("ON1", light.getSms(Output.SMS_ON));
        assertEquals("OFF1", light.getSms(Output.SMS_OFF));
        assertEquals(Output.TYPE_CONTROLABLE, light.getType());
        assertEquals("Światło", light.getName());
        assertFalse(stored.findOutput(2).hasSmses());
        assertEquals("Syrena", stored.findOutput(2).getName());
        assertEquals("Salon", stored.findZone(1).getName());
        assertEquals("Garaż", stored.findZone(5).getName());
        assertEquals("Strych", stored.findZone(13).getName());
        assertEquals(Zone.TYPE_NC, stored.findZone(2).getType());
        assertEquals(Zone.TYPE_DISABLED, stored.findZone(3).getType());
    }

    /**
     * The preferences menu item must start SettingsActivity, which is then built from that Intent.
     */
    private SettingsActivity settings() {
        ProfilesActivity list = list();
        list.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menuItemPreferences));
        Intent intent = nextStarted(list);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Clicks the password checkbox and fills the dialog that opens. */
    private void passwordDialog(SettingsActivity settings, String first, String second) {
        // Row 0 is the password checkbox; with no second text, the second field stays empty.
        settings.getPreferenceScreen().onItemClick(settings.getListView(), null, 0, 0);
        idle();
        AlertDialog dialog = (AlertDialog) dialog();
        ((EditText) dialog.findViewById(R.id.passwordTextNew)).setText(first);
        if (second != null) {
            ((EditText) dialog.findViewById(R.id.passwordTextOld)).setText(second);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Different texts are refused and set no password. Matching texts set it: after a restart
     * getSettings() is null until opened with "tajne1", and the profile still reads. Entering it
     * once more, with the second field empty, leaves no password.
     */
    @Test
    public void passwordIsSetAndRemovedInTheSettings() throws Exception {
        storeProfile("Dom", PANEL);
        SettingsActivity settings = settings();

        passwordDialog(settings, "tajne1", "tajne2");
        assertEquals(app.getString(R.string.Rozne_hasla), message(dialog()));
        assertFalse(SettingsStore.getDefault(app).getSettings().isPassword());

        passwordDialog(settings, "tajne1", "tajne1");
        forgetStores();
        assertNull(SettingsStore.getDefault(app).getSettings());
        assertEquals("tajne1", SettingsStore.getDefault(app).getSettings(app, "tajne1").getPassword());
        assertEquals("Dom", ProfileStore.getDefault(app).get(0).getName());

        settings = settings();
        passwordDialog(settings, "tajne1", null);
        forgetStores();
        assertFalse(SettingsStore.getDefault(app).getSettings().isPassword());
        assertEquals("Dom", ProfileStore.getDefault(app).get(0).getName());
    }
}
