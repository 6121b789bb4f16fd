/*
 * Runs on IntentService's worker thread, fetching the push token and then subscribing or
 * unsubscribing one topic. It reads the statics subscribe and topicPointer when the Intent is
 * handled, not from the Intent, so they must be set before startService.
 */
package com.dordaren.akhandkirtanijatha;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Subscribes this app to the push topic of one region switch, or unsubscribes it. regions sets
 * subscribe and topicPointer before it starts this service.
 */
public class TopicSubcriber extends IntentService {

	public static boolean subscribe;
	// 1 to 7 the regions (topics WP1 to WP7), 8 the special program (SP1).
	public static int topicPointer;

	public TopicSubcriber() {
		super("TopicSubcriber");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Example: topicPointer 3 gives /topics/WP3, and 8 gives /topics/SP1.
		String topic = "/topics/" + (topicPointer == 8 ? "SP1" : "WP" + topicPointer);
		try {
			// "GCM" is the scope of a push token.
			String token = InstanceID.getInstance(this)
					.getToken(getString(R.string.gcm_defaultSenderId), "GCM");
			if (subscribe) {
				GcmPubSub.getInstance(this).subscribe(token, topic, null);
			} else {
				GcmPubSub.getInstance(this).unsubscribe(token, topic);
			}
		} catch (IOException e) {
			// A failed token fetch or subscription is only logged and not retried.
			Log.e("Topic", "Subscription failed:" + e);
		}
	}
}
