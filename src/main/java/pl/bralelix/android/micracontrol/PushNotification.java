/*
 * Posts a system notification that shows only the title; the text travels as an extra of the
 * Intent that opens NotificationInfoActivity on tap, and the notification clears itself once
 * tapped.
 */
package pl.bralelix.android.micracontrol;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import pl.bralelix.android.micracontrol.activity.NotificationInfoActivity;

/**
 * Posts a notification whose tap opens NotificationInfoActivity with the (HTML) text.
 */
public class PushNotification {

	/**
	 * Counter for the whole process; the first push uses id 1.
	 */
	private static int lastId = 0;

	public static void push(Context context, String title, String text) {
		// The same id serves as request code and notification id. PendingIntents that differ only
		// in extras count as equal, so with FLAG_UPDATE_CURRENT a shared request code would make
		// every older notification open the newest text.
		int id = ++lastId;
		Intent intent = new Intent(context, NotificationInfoActivity.class);
		intent.putExtra(NotificationInfoActivity.TAG_TXT, text);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, notification);
	}
}
