/*
 * Sends the query "STATUS?" by SMS to a profile's phone number, handing SmsSender a StatusTask for
 * that profile, after logging a tracking event.
 */
package pl.bralelix.android.micracontrol;

import android.content.Context;

public class SmsHelper {
	
	public static void refreshState(Context context, Profile profile) {
		EasyTracker.trackEvent(context, "sms", "State_refresh");
		SmsSender.sendSMS(context, profile.getPhoneNumber(), context.getString(R.string.Odswiezanie_stanu), "STATUS?", new StatusTask(context, profile));
	}
}
