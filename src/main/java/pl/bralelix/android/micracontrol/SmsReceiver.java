/*
 * Handles incoming SMS broadcasts by decoding each PDU and matching its sender number to a stored
 * profile; messages from unknown numbers are ignored. For a known sender, ProgressInfo gets the
 * message first, and if it returns false, parse passes bodies starting with MICRA to StatusTask
 * and bodies starting with RD to ConfigTask. A handled message triggers a notification in
 * debuggable builds or a vibration otherwise, then aborts the broadcast. SkipException drops a
 * message silently, and any other failure becomes an error notification.
 */
package pl.bralelix.android.micracontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.SmsMessage;

import java.text.MessageFormat;

public class SmsReceiver extends BroadcastReceiver {
	
	private static final String TAG_PDUS = "pdus";
	
	/**
	 * While true, parse skips MICRA messages, so they are neither handled nor stop the broadcast.
	 */
	public static boolean appHide = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if(bundle != null) {
			ProfileStore store = ProfileStore.getDefault(context);
			Object[] pdusObj = (Object[]) bundle.get(TAG_PDUS);
			String message = "";
			// Each PDU is matched and parsed as its own message.
			for (Object aPdusObj : pdusObj) {
				SmsMessage currentMessage = SmsMessage
						.createFromPdu((byte[]) aPdusObj);
				// message keeps growing across PDUs, so each log line repeats the earlier parts.
				message += "SMS from "
						+ currentMessage.getOriginatingAddress();
				message += " :";
				message += currentMessage.getMessageBody();
				message += "\n";
				Log.i(this.getClass().getName(), message);
				Profile profile = store.findByPhoneNumber(currentMessage
						.getOriginatingAddress());
				if (profile != null) {
					try {
						// Only messages that ProgressInfo.input returns false for go to parse; the
						// others still get the notification or vibration and the abort.
						if (!ProgressInfo.input(currentMessage)) {
							parse(context, currentMessage, profile);
						}
						ApplicationInfo applicationInfo = context
								.getApplicationInfo();
						boolean isDebug = (0 != (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
						if (isDebug) {
							PushNotification
									.push(context,
                                            context.getString(R.string.Odebrano_wiadomosc_sms),
											MessageFormat
													.format("{0}:<br>{1}<br>{2}",
                                                            context.getString(R.string.Odebrano_wiadomosc_sms),
															currentMessage
																	.getOriginatingAddress(),
															currentMessage
                                                                    .getMessageBody()));
						} else {
							Vibrator vibrator = (Vibrator) context
									.getSystemService(Context.VIBRATOR_SERVICE);
							// Off 0 ms, on 200, off 500, on 200, off 500; -1 plays the pattern
							// once.
							long[] patern = { 0, 200, 500, 200, 500 };
							vibrator.vibrate(patern, -1);
						}
						// Stops lower-priority receivers from getting this ordered broadcast.
						abortBroadcast();
					} catch (SkipException e) {
					} catch (Exception e) {
						// Any other error skips the vibration and the abort, and shows the sender
						// and body with the exception's class and message.
						Log.e(this.getClass().getName(), e.getMessage(), e);
						PushNotification
								.push(context,
                                        context.getString(R.string.Odebrano_wiadomosc_sms),
										MessageFormat
												.format("{0}:<br>{1}<br>{2}<br>[{3} - {4}]",
                                                        context.getString(R.string.Odebrano_niepoprawna_wiadomosc_sms),
														currentMessage
																.getOriginatingAddress(),
																currentMessage
																		.getMessageBody(),
																		e.getClass()
													.getName(), e.getMessage()));
					}
				}
			}

		}
	}
	
	/**
	 * Dispatches on the body's prefix; any other body throws SkipException, so onReceive ignores
	 * it.
	 */
	private void parse(Context context, SmsMessage message, Profile profile) throws Exception {
		if (message.getMessageBody().startsWith("MICRA")) {
			if (appHide) {
				throw new SkipException();
			}
			StatusTask task = new StatusTask(context, profile);
			task.input(message);
		} else if (message.getMessageBody().startsWith("RD")) {
			ConfigTask task = new ConfigTask(context, profile);
			task.input(message);
		} else {
			throw new SkipException();
		}
	}
	
	/**
	 * Marks a message this receiver does not handle; onReceive catches it without notifying or
	 * aborting.
	 */
	private static class SkipException extends Exception {

		private static final long serialVersionUID = 1L;
		
	}
}
