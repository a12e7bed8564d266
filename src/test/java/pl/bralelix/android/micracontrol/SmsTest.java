/*
 * Drives the app's SMS paths under Robolectric. Texts given to receiveSms are judged by their
 * effect on the stored profile, the vibrator, the notification list and a lower-priority receiver
 * that plays another SMS app. Sends started with SmsHelper.refreshState are answered with made-up
 * SMS_SENT and SMS_DELIVERED result broadcasts, and are judged by the progress dialog and the
 * dialog that replaces it. The no-reply case shortens ProgressInfo's private countdown by
 * reflection, and the last test reads what the logging Fabric and FirebaseAnalytics classes wrote.
 */
package pl.bralelix.android.micracontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import pl.bralelix.android.micracontrol.activity.NotificationInfoActivity;
import pl.bralelix.android.micracontrol.activity.ProfilesActivity;

/** The panel's messages arriving on their own, the feedback while sending, and the stand-ins. */
public class SmsTest extends AppTestBase {

    /** What reaches a receiver of lower priority, as another SMS app would be. */
    private List<String> passedOn() {
        // The list records each broadcast's action, not its body, so only the count of texts
        // passed on means anything. An empty list means nothing got past the app.
        List<String> bodies = new ArrayList<>();
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(0);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                bodies.add(intent.getAction());
            }
        }, filter);
        return bodies;
    }

    private List<Notification> notifications() {
        // Every notification posted so far, taken from Robolectric's shadow of
        // NotificationManager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private long[] vibration() {
        // The last vibration pattern asked for, or null if the vibrator was never used.
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
    }

    @Test
    public void panelMessageWithNoRequestIsAppliedAndVibrates() throws Exception {
        // The number is stored with spaces, so the sender is matched by number and not by exact
        // text.
        Profile profile = storeProfile("Dom", "+48 600 100 200");
        List<String> passedOn = passedOn();
        receiveSms(PANEL, "MICRA v2.05 ARM Z1A");
        assertTrue(profile.isArm());
        assertTrue(profile.findZone(1).isAlarm());
        // In Android's pattern, off and on times alternate: no delay, then two 200 ms pulses, each
        // followed by 500 ms of pause.
        assertArrayEquals(new long[] {0, 200, 500, 200, 500}, vibration());

        // A config reply that arrives with no request running is still applied to the profile.
        receiveSms(PANEL, "RD104ARM105DARM104CLR104BLOK04ODBL");
        assertEquals("DARM1", profile.findPartition(1).getSms(Partition.SMS_DISARM));
        // Both panel texts were consumed: neither reached the lower-priority receiver, and neither
        // raised a notification.
        assertTrue(passedOn.isEmpty());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void otherSendersAndOtherBodiesAreLeftToOtherApps() throws Exception {
        Profile profile = storeProfile("Dom", PANEL);
        List<String> passedOn = passedOn();
        receiveSms("+48111222333", "MICRA v2.05 ARM");
        receiveSms(PANEL, "Hello");
        // The text from an unknown number and the panel's text without the MICRA header both pass
        // on.
        assertEquals(2, passedOn.size());
        assertNull(profile.isArm());
        assertNull(vibration());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void replyThatFailsToParseIsNotifiedAndOpensTheMessage() throws Exception {
        storeProfile("Dom", PANEL);
        // A bare MICRA header is taken as a panel reply but fails to parse, which gives a
        // notification instead of a state change.
        receiveSms(PANEL, "MICRA");
        Notification notification = notifications().get(0);
        assertEquals(app.getString(R.string.Odebrano_wiadomosc_sms), shadowOf(notification).getContentTitle().toString());

        // Opens the notification's PendingIntent intent in NotificationInfoActivity. The expected
        // text is the error title, the sender, the body, then the exception's class and its null
        // message in brackets.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        NotificationInfoActivity info = Robolectric.buildActivity(NotificationInfoActivity.class, open).setup().get();
        String text = ((TextView) info.findViewById(R.id.text_notification_value)).getText().toString();
        assertEquals(app.getString(R.string.Odebrano_niepoprawna_wiadomosc_sms) + ":\n" + PANEL + "\nMICRA\n[java.util.NoSuchElementException - null]", text);
    }

    @Test
    public void debugBuildNotifiesEveryPanelMessage() throws Exception {
        storeProfile("Dom", PANEL);
        // The debuggable flag is set after the app started. A correctly parsed text then still
        // posts one notification, and no vibration follows.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        receiveSms(PANEL, "MICRA v2.05 DISARM");
        assertEquals(1, notifications().size());
        assertNull(vibration());
    }

    /** The radio's answer to a sent text: the result broadcast that SmsSender waits for. */
    private void result(String action, int code) {
        // An ordered broadcast carries the result code that the sender's receiver reads.
        app.sendOrderedBroadcast(new Intent(action), null, null, null, code, null, null);
        idle();
    }

    private ProgressDialog send() throws Exception {
        Profile profile = storeProfile("Dom", PANEL);
        // ProfilesActivity gives refreshState an activity to show its dialog in. The newest dialog
        // must then be the progress dialog saying Prosze_czekac.
        ProfilesActivity list = Robolectric.buildActivity(ProfilesActivity.class).setup().get();
        SmsHelper.refreshState(list, profile);
        ProgressDialog progress = (ProgressDialog) dialog();
        assertEquals(app.getString(R.string.Prosze_czekac), message(progress));
        return progress;
    }

    /** Whether any receiver still waits for the sent or delivered result. */
    private boolean waiting() {
        // The tests expect no receiver for either result action to remain after a delivery or
        // after a failed send.
        return !shadowOf(app).getReceiversForIntent(new Intent("SMS_SENT")).isEmpty()
                || !shadowOf(app).getReceiversForIntent(new Intent("SMS_DELIVERED")).isEmpty();
    }

    @Test
    public void progressShowsSentAndDeliveredThenAFailedDelivery() throws Exception {
        ProgressDialog progress = send();
        // RESULT_OK on SMS_SENT switches the message to SMS_wysylany, and RESULT_OK on
        // SMS_DELIVERED switches it to SMS_dostarczony.
        result("SMS_SENT", Activity.RESULT_OK);
        assertEquals(app.getString(R.string.SMS_wysylany), message(progress));
        result("SMS_DELIVERED", Activity.RESULT_OK);
        assertEquals(app.getString(R.string.SMS_dostarczony), message(progress));
        assertFalse(waiting());

        progress = send();
        // A canceled delivery with no sent result before it still closes the progress and shows
        // that the text was not delivered.
        result("SMS_DELIVERED", Activity.RESULT_CANCELED);
        assertFalse(progress.isShowing());
        assertEquals(app.getString(R.string.SMS_niedostarczony), message(dialog()));
    }

    @Test
    public void sendErrorsCloseTheProgressWithTheirMessage() throws Exception {
        ProgressDialog progress = send();
        // Each radio error code closes the progress and shows its own text; radio off and no
        // service are the two checked.
        result("SMS_SENT", SmsManager.RESULT_ERROR_RADIO_OFF);
        assertFalse(progress.isShowing());
        assertEquals(app.getString(R.string.Radio_zostalo_wylaczone), message(dialog()));
        assertFalse(waiting());

        progress = send();
        result("SMS_SENT", SmsManager.RESULT_ERROR_NO_SERVICE);
        assertEquals(app.getString(R.string.Brak_uslugi), message(dialog()));
    }

    @Test
    public void noReplyFromThePanelIsReported() throws Exception {
        ProgressDialog progress = send();
        // Reflection reaches the private watchDog of the ProgressInfo singleton, then the
        // countdown's private left field.
        Field instance = ProgressInfo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Field watchDog = ProgressInfo.class.getDeclaredField("watchDog");
        watchDog.setAccessible(true);
        Object countdown = watchDog.get(instance.get(null));
        Field left = countdown.getClass().getDeclaredField("left");
        left.setAccessible(true);
        // the last 5 s step of the 60 s countdown
        left.setInt(countdown, 5000);
        // Polls at most 400 times, 20 ms apart, about 8 s in all, and stops once the progress
        // closes. The last countdown step has to fire within that window.
        for (int i = 0; i < 400 && progress.isShowing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertFalse(progress.isShowing());
        assertEquals(app.getString(R.string.Brak_odpowiedzi_z_centrali), message(dialog()));
    }

    private static boolean logged(String tag, String text) {
        // Scans every message that ShadowLog kept for the tag; matching a substring is enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void usageEventsAndCrashReportingReachTheirStandIns() throws Exception {
        // The Crashlytics entry is there before any step of this test, so Fabric.with ran while
        // the app started.
        assertTrue(logged("Fabric", "Crashlytics"));
        storeProfile("Dom", PANEL);
        forgetStores();
        Robolectric.buildActivity(ProfilesActivity.class).setup();
        // The one stored profile shows up as the profiles=1 user property logged when the list
        // opens.
        assertTrue(logged("FirebaseAnalytics", "event profiles"));
        assertTrue(logged("FirebaseAnalytics", "user property profiles=1"));
    }
}
