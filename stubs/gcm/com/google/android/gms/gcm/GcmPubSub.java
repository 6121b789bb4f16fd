/*
 * Stand-in for GcmPubSub of Google's GCM client (com.google.android.gms:play-services-gcm is not
 * served, and its push server can't be had): it keeps each topic that this app subscribes to,
 * with the token, in its own SharedPreferences, where it can be seen afterwards.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;

public class GcmPubSub {

	private final SharedPreferences topics;

	private GcmPubSub(Context context) {
		topics = context.getSharedPreferences("com.google.android.gms.gcm.topics", Context.MODE_PRIVATE);
	}

	public static GcmPubSub getInstance(Context context) {
		return new GcmPubSub(context);
	}

	/**
	 * Only stores the topic locally and never throws; GCM's client registers it with Google's
	 * servers.
	 */
	public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
		topics.edit().putString(topic, registrationToken).commit();
	}

	public void unsubscribe(String registrationToken, String topic) throws IOException {
		topics.edit().remove(topic).commit();
	}
}
