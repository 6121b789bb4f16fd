/*
 * Stores the push's title and message in statics and raises isNewNotification, so that Home's next
 * onCreate shows the push screen. The screen is chosen by the "from" topic placed in the Intent
 * that the notification's tap delivers.
 */
package com.dordaren.akhandkirtanijatha;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * Receives a push message, keeps it for the weekly or special screen and posts notification
 * 1991, whose tap opens Home on that screen.
 */
public class MyGcmListenerService extends GcmListenerService {

	public static String Notification;
	public static String Title;

	@Override
	public void onMessageReceived(String from, Bundle data) {
		Notification = data.getString("message");
		Title = data.getString("title");
		Home.isNewNotification = true;

		Intent intent = new Intent(this, Home.class);
		intent.putExtra("from", from);
		// CLEAR_TOP closes any activities stacked above a running Home.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, whose extras each
		// newer push overwrites; the fixed id 1991 likewise replaces an earlier notification
		// instead of adding one.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(1991,
				new NotificationCompat.Builder(this)
						.setSmallIcon(R.mipmap.ic_launcher)
						.setContentTitle(Title)
						.setContentText(Notification)
						.setAutoCancel(true)
						.setContentIntent(pendingIntent)
						.build());
	}
}
