/*
 * Sends one text message while a progress dialog is shown, and reports the outcome through two
 * broadcast receivers that each call registers for itself. The sent and delivered pending intents
 * go to the platform SMS manager. When they fire, the matching receiver turns the result code into
 * progress text or into an error that closes the dialog, then unregisters. The delivery receiver
 * is registered before sending and is removed either on its own report or by the sent receiver
 * when sending failed.
 */
package pl.bralelix.android.micracontrol;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.widget.Toast;

/**
 * Klasa pomocnicza do wysylania SMS-ow.
 * 
 */
public class SmsSender
{
    /**
     * Action strings of the broadcasts that the two pending intents fire; each receiver filters on
     * one of them, so the two strings must stay distinct.
     */
    private static final String SENT      = "SMS_SENT";                //$NON-NLS-1$
    private static final String DELIVERED = "SMS_DELIVERED";           //$NON-NLS-1$

    /**
     * Logs the number and text, opens the progress dialog for the given task, then registers both
     * receivers before the message is handed to the SMS manager, so a result broadcast finds its
     * listener already in place.
     */
    public static void sendSMS(final Context context, final String phoneNumber, final String title, final String message, final ProgressInfo.ProgressTask task)
    {
        Log.i(SmsSender.class.getName(), "SendSms phoneNumber: " + phoneNumber + " message: " + message); //$NON-NLS-1$ //$NON-NLS-2$
        ProgressInfo.show(context, title, context.getString(R.string.Prosze_czekac), task);

        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(SENT), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED), 0);

        // ---when the SMS has been delivered---
        final BroadcastReceiver deliveredReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context arg0, Intent arg1)
            {
                // Delivery result: success only updates the dialog text, a cancelled result closes
                // the dialog with the not-delivered error, and any other code is shown as text
                // together with its number.
                switch (getResultCode())
                {
                   case Activity.RESULT_OK:
                      {
                         ProgressInfo.setText(context.getString(R.string.SMS_dostarczony));
                         break;
                      }
                   case Activity.RESULT_CANCELED:
                      {
                         ProgressInfo.hideWithError(context.getString(R.string.SMS), context.getString(R.string.SMS_niedostarczony));
                         break;
                      }
                   default:
                      {
                         ProgressInfo.setText("Unknown error code [B]: " + getResultCode()); //$NON-NLS-1$
                         break;
                      }
                }
                // The one delivery report of this text has come, so this receiver goes too.
                context.unregisterReceiver(this);
            }
        };
        context.registerReceiver(deliveredReceiver, new IntentFilter(DELIVERED));

        // ---when the SMS has been sent---
        context.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context arg0, Intent arg1)
            {
                // Sent result: success updates the text and vibrates for 400 ms, each listed SMS
                // manager error closes the dialog with its own message, and any unlisted code
                // closes it showing the numeric code.
                switch (getResultCode())
                {
                   case Activity.RESULT_OK:
                      {
                         ProgressInfo.setText(context.getString(R.string.SMS_wysylany));
                         Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                         vibrator.vibrate(400);
                         break;
                      }
                   // Result code 133404 changes nothing on screen and, like success, keeps the
                   // delivery receiver registered below.
                   case 133404:
                      {
                         // ten kod wyniku jest ignorowany
                         break;
                      }
                   case SmsManager.RESULT_ERROR_RADIO_OFF:
                      {
                         ProgressInfo.hideWithError(context.getString(R.string.SMS), context.getString(R.string.Radio_zostalo_wylaczone));
                         break;
                      }
                   case SmsManager.RESULT_ERROR_NO_SERVICE:
                      {
                         ProgressInfo.hideWithError(context.getString(R.string.SMS), context.getString(R.string.Brak_uslugi));
                         break;
                      }
                   case SmsManager.RESULT_ERROR_NULL_PDU:
                      {
                         ProgressInfo.hideWithError(context.getString(R.string.SMS), "Null PDU"); //$NON-NLS-1$
                         break;
                      }
                   case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                      {
                         ProgressInfo.hideWithError(context.getString(R.string.SMS), context.getString(R.string.Blad_ogolny));
                         break;
                      }
                   default:
                      {
                         ProgressInfo.hideWithError(context.getString(R.string.SMS), "Unknown error code[1]: " + getResultCode()); //$NON-NLS-1$
                         break;
                      }
                }
                // Removes itself after the first result, so each call registers and drops its own
                // sent receiver. A text that was not sent gets no delivery report either.
                context.unregisterReceiver(this);
                if (getResultCode() != Activity.RESULT_OK && getResultCode() != 133404) {
                    context.unregisterReceiver(deliveredReceiver);
                }
            }
        }, new IntentFilter(SENT));

        // Without permission to send SMS the platform throws SecurityException, and the user gets
        // a long toast instead of a crash.
        try
        {
            SmsManager sm = SmsManager.getDefault();
            sm.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
        }
        catch (SecurityException e)
        {
            Toast.makeText(context, R.string.msg_no_permissions_to_send_sms, Toast.LENGTH_LONG).show();
        }
    }
}
