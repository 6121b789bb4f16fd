/*
 * Stand-in for GcmListenerService of Google's GCM client (com.google.android.gms:play-services-gcm
 * is not served): started with a push message's Intent, it hands the Intent's extras to
 * onMessageReceived, "from" (the sender or "/topics/<name>") apart.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

	public void onMessageReceived(String from, Bundle data) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle data = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		String from = data.getString("from");
		data.remove("from");
		onMessageReceived(from, data);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
