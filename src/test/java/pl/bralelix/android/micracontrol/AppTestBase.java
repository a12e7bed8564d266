/*
 * Shared Robolectric harness: each test gets the application, stores that reload from files and a
 * cleared record of sent SMS, then reads back what screens showed or sent. Panel replies arrive as
 * SMS_RECEIVED broadcasts of PDUs built by deliverPdu, and idle() drains the main looper after
 * each step so posted UI work is done before assertions.
 */
package pl.bralelix.android.micracontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app under Robolectric on a phone-sized display. Every test starts as a new process
 * would: the stores' singletons are dropped, so they load again from the app's files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public abstract class AppTestBase {

    /**
     * Replies always come from this unspaced form, also for profiles stored as "+48 600 100 200".
     */
    protected static final String PANEL = "+48600100200";

    protected Application app;

    /**
     * SmsReceiver.appHide is static, so it is reset here or a value set in one test would carry
     * into the next.
     */
    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        forgetStores();
        SmsReceiver.appHide = false;
        // Cleared so that lastSms() reports only what this test sends.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    @After
    public void closeProgress() {
        ProgressInfo.hide();
        idle();
    }

    /** Drops the loaded stores, as a restart of the app would. */
    protected static void forgetStores() throws Exception {
        // Each class needs a static field named instance; set(null, null) only works on a static
        // field, and a rename makes getDeclaredField throw in setup.
        for (Class<?> store : new Class<?>[] {SettingsStore.class, ProfileStore.class}) {
            Field instance = store.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores a profile as the edit screen does, with the default layout of 13 zones and 2 outputs. */
    protected Profile storeProfile(String name, String phone) throws Exception {
        // save writes the files, so the profile survives forgetStores().
        Profile profile = Profile.create();
        profile.setName(name);
        profile.setPhoneNumber(phone);
        ProfileStore store = ProfileStore.getDefault(app);
        store.add(profile);
        store.save(app);
        return profile;
    }

    /** A panel's reply: an SMS_RECEIVED broadcast holding one SMS-DELIVER PDU. */
    protected void receiveSms(String from, String text) {
        // An Object[] of byte[] PDUs is the shape the system uses for this broadcast, and it is
        // sent ordered as the system sends it.
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", (Serializable) new Object[] {deliverPdu(from, text)});
        app.sendOrderedBroadcast(intent, null);
        idle();
    }

    /**
     * Built as hex: 00 for no service-centre address, first octet 04 of an SMS-DELIVER, the
     * sender's digit count and type (91 after '+', else 81), the digits as swapped-nibble BCD,
     * protocol id and coding 00 for the GSM 7-bit alphabet, a fixed seven-octet timestamp, the
     * length in septets, then the packed text.
     */
    static byte[] deliverPdu(String from, String text) {
        String digits = from.replace("+", "");
        StringBuilder hex = new StringBuilder("0004");
        hex.append(String.format("%02X", digits.length())).append(from.startsWith("+") ? "91" : "81");
        // "+48600100200" gives 0B, 91, then 84 06 10 00 02 F0: odd digit counts end in F.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            hex.append(padded.charAt(i + 1)).append(padded.charAt(i));
        }
        hex.append("0000").append("62217161000000").append(String.format("%02X", text.length()));
        // n characters take ceil(7n/8) bytes: "ARM" is 21 bits, so 3 bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int c = text.charAt(i) & 0x7F;
            // Character i starts at bit 7i; from an offset of 2 up, the bits that do not fit spill
            // into the next byte. The second character starts at bit 7, so one bit lands in byte 0
            // and six in byte 1.
            int bit = i * 7;
            packed[bit / 8] |= (byte) (c << (bit % 8));
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
            }
        }
        for (byte b : packed) {
            hex.append(String.format("%02X", b));
        }
        byte[] pdu = new byte[hex.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return pdu;
    }

    /** The last text the app sent, or null. */
    protected static ShadowSmsManager.TextSmsParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /**
     * Pre-order, parent before children; buttons count as TextViews, and only each view's own
     * visibility is checked.
     */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A tap on the splash, then the wait for the activity it starts (its thread posts the step). */
    protected static Intent tapAndWait(Activity splash) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        splash.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        return waitFor(splash);
    }

    /**
     * Polls about 3 s (150 rounds of 20 ms) until a start is recorded or any dialog exists; null
     * on timeout or when a dialog came first, including one already open before the call.
     */
    protected static Intent waitFor(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 150 && next == null && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            idle();
            next = nextStarted(activity);
        }
        return next;
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String message(Dialog dialog) {
        if (dialog instanceof ProgressDialog) {
            return shadowOf((ProgressDialog) dialog).getMessage().toString();
        }
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
