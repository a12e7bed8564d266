/*
 * Checks the rules that ConfigTask, StatusTask, PhoneNumberHelper, Profile, ProfileStore and
 * SettingsStore keep, mostly by feeding SmsMessage objects straight to a task's input, with no
 * broadcast or activity involved. Most tests store a fresh profile for PANEL through storeProfile
 * and then assert on the profile the task changed. The Profile tests build profiles directly to
 * check the derived armed and first-run flags. The store tests call forgetStores so that later
 * reads come from what save wrote.
 */
package pl.bralelix.android.micracontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.telephony.SmsMessage;

import org.junit.Test;

/** The rules that the jobs rest on: the replies' formats, number matching, profiles and stores. */
public class RulesTest extends AppTestBase {

    /**
     * Turns the PDU bytes from deliverPdu into an SmsMessage, so a task sees a sender address and
     * a body as if they came from the radio.
     */
    private static SmsMessage sms(String from, String text) {
        return SmsMessage.createFromPdu(deliverPdu(from, text));
    }

    @Test
    public void configReplyIsCountedOnceAndOnlyFromTheProfilesNumber() throws Exception {
        Profile profile = storeProfile("Dom", PANEL);
        ConfigTask task = new ConfigTask(app, profile);
        // A config reply is refused when it comes from another number, when it is a bare RD, or
        // when it is a status text.
        assertFalse(task.input(sms("+48111222333", "RD104ARM1")));
        assertFalse(task.input(sms(PANEL, "RD")));
        assertFalse(task.input(sms(PANEL, "MICRA v2.05")));
        // As in the full reply in SmsTest, the third length-prefixed field is the clear code. Here
        // its length is 00, and the test expects getSms(SMS_CLEAR) to give null rather than an
        // empty string.
        assertTrue(task.input(sms(PANEL, "RD104ARM105DARM10004BLOK04ODBL")));
        assertTrue(task.input(sms(PANEL, "RD104ARM205DARM20004BLOK04ODBL")));
        // Both replies were accepted, yet progress counts one and the task is not done. The second
        // reply's codes overwrite the first, so ARM2 replaces ARM1.
        assertEquals(1, task.getProgressValue());
        assertFalse(task.isDone());
        assertEquals("ARM2", profile.findPartition(1).getSms(Partition.SMS_ARM));
        assertNull(profile.findPartition(1).getSms(Partition.SMS_CLEAR));
    }

    @Test
    public void configNamesAreCutAtTheFirstZeroByte() throws Exception {
        Profile profile = storeProfile("Dom", PANEL);
        // The first 12 hex digits are six bytes: the five letters and one more byte, which must be
        // the zero for "Salon" to be expected. The non-zero bytes appended after it have to be
        // ignored.
        String salon = ProfilesTest.hexName("Salon").substring(0, 12) + "41424344454647484950";
        new ConfigTask(app, profile).input(sms(PANEL, "RD3" + salon + ProfilesTest.hexName("Hol")
                + ProfilesTest.hexName("") + ProfilesTest.hexName("Kuchnia")));
        assertEquals("Salon", profile.findZone(1).getName());
        assertEquals("Hol", profile.findZone(2).getName());
        assertEquals("", profile.findZone(3).getName());
        assertEquals("Kuchnia", profile.findZone(4).getName());
    }

    @Test
    public void statusTokensSetStateZonesOutputsAndPartition() throws Exception {
        Profile profile = storeProfile("Dom", PANEL);
        // The partition is armed beforehand so that the trailing DISARM token has to clear it.
        profile.findPartition(1).setArm(true);
        StatusTask task = new StatusTask(app, profile);
        // The case after a token decides the flag: TMPA and AKI set tamper and accu trouble, while
        // ACi and EVa leave AC trouble and event limit false.
        assertTrue(task.input(sms(PANEL, "MICRA v2.05 S4 P12.1V Z12Ib Z2aT OUT2O TMPA ACi AKI EVa DISARM")));
        assertTrue(task.isDone());

        State state = profile.getState();
        assertEquals("MICRA v2.05", state.getInfo());
        // The version digits 2.05 become the number 205.
        assertEquals(205, state.getVersion());
        assertEquals(R.drawable.status_bar_4_16, state.getSignalLevelDrawable());
        assertEquals("12.1V", state.getPowerValue());
        assertTrue(state.isTamper());
        assertFalse(state.isTroubleAC());
        assertTrue(state.isTroubleAccu());
        assertFalse(state.isEventLimit());
        assertFalse(profile.findPartition(1).isArm());

        Zone twelve = profile.findZone(12);
        assertTrue(twelve.isViolation() && twelve.isBypassed());
        assertFalse(twelve.isAlarm());
        Zone two = profile.findZone(2);
        assertTrue(two.isMemoryAlarm() && two.isTamper());
        assertFalse(two.isViolation());
        assertTrue(profile.findZone(5).isAlarm());
        // Zones and outputs that the text never names stay null, meaning unknown, rather than
        // false.
        assertNull(profile.findZone(1).isViolation());
        assertTrue(profile.findOutput(2).isOn());
        assertNull(profile.findOutput(1).isOn());
    }

    @Test
    public void statusFromAnotherNumberOrNotFromThePanelIsRefused() throws Exception {
        Profile profile = storeProfile("Dom", PANEL);
        StatusTask task = new StatusTask(app, profile);
        // A text from another number is refused even though it has the MICRA header. A config
        // reply from the panel is refused too, and a refused text leaves both the state and isArm
        // null.
        assertFalse(task.input(sms("+48111222333", "MICRA v2.05 ARM")));
        assertFalse(task.input(sms(PANEL, "RD104ARM1")));
        assertFalse(task.isDone());
        assertNull(profile.getState());
        assertNull(profile.isArm());
    }

    @Test
    public void phoneNumbersMatchByFormatOrAShortSuffix() {
        // Spaces, dashes, the missing + and the missing country code all still match. A six-digit
        // suffix does not match, and neither does a number whose last digit differs.
        assertTrue(PhoneNumberHelper.compare("+48 600-100-200", PANEL));
        assertTrue(PhoneNumberHelper.compare("600100200", PANEL));
        assertTrue(PhoneNumberHelper.compare(PANEL, "48600100200"));
        assertFalse(PhoneNumberHelper.compare("100200", PANEL));
        assertFalse(PhoneNumberHelper.compare("600100201", PANEL));
    }

    @Test
    public void profileIsArmedOnlyWhenEveryKnownPartitionIs() {
        // Partitions whose state is unknown are skipped. One armed among unknowns gives true, one
        // false among them gives false, and no known partition at all gives null.
        Profile profile = new Profile(3, 0, 0);
        assertNull(profile.isArm());
        profile.findPartition(2).setArm(true);
        assertTrue(profile.isArm());
        profile.findPartition(3).setArm(false);
        assertFalse(profile.isArm());
        assertNull(new Profile(0, 0, 0).isArm());
    }

    @Test
    public void profileIsAFirstRunUntilAnythingIsConfigured() {
        // Any zone name, profile code or output code ends the first run, and indexes other than
        // the first count too.
        assertTrue(Profile.create().isFirstRun());
        Profile named = Profile.create();
        named.findZone(13).setName("Strych");
        assertFalse(named.isFirstRun());
        Profile codes = Profile.create();
        codes.putSms(Profile.SMS_BYPASS, "BLOK");
        assertFalse(codes.isFirstRun());
        Profile output = Profile.create();
        output.findOutput(2).putSms(Output.SMS_OFF, "OFF2");
        assertFalse(output.isFirstRun());
    }

    @Test
    public void profileIdsFollowTheLastOne() throws Exception {
        // Ids follow the last id issued, not the number of profiles. After id 1 is removed the
        // next id is 3, and find looks up by id, so 1 is gone while 2 still finds C.
        ProfileStore store = ProfileStore.getDefault(app);
        Profile first = storeProfile("A", PANEL);
        Profile second = storeProfile("B", PANEL);
        Profile third = storeProfile("C", PANEL);
        assertEquals(0, first.getId());
        assertEquals(1, second.getId());
        assertEquals(2, third.getId());
        store.remove(second);
        assertEquals(3, storeProfile("D", PANEL).getId());
        assertEquals("C", store.find(2).getName());
        assertNull(store.find(1));
    }

    @Test
    public void storesAreReadOnlyWithTheirPassword() throws Exception {
        storeProfile("Dom", PANEL);
        // The profiles are saved again after the password is set, so they are written under it.
        SettingsStore.getDefault(app).getSettings().setPassword("tajne1");
        SettingsStore.getDefault(app).save(app);
        ProfileStore.getDefault(app).save(app);

        forgetStores();
        SettingsStore settings = SettingsStore.getDefault(app);
        // Without a password the settings are null. A wrong password also gives null, and a new
        // ProfileStore then reads no profiles. Only after getSettings succeeds with the right
        // password does a new ProfileStore read the saved profile, so the last two lines must stay
        // in this order.
        assertNull(settings.getSettings());
        assertNull(settings.getSettings(app, "tajne2"));
        assertEquals(0, new ProfileStore(app).getSize());
        assertEquals("tajne1", settings.getSettings(app, "tajne1").getPassword());
        assertEquals("Dom", new ProfileStore(app).get(0).getName());
    }
}
