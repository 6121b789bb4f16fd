/*
 * Tests push handling by starting the services by hand, as the system would. It then checks the
 * topic store in the preferences file com.google.android.gms.gcm.topics, notification 1991, and
 * the Home that the notification's tap Intent creates. Each push test also expects the
 * notification to be gone and the flag cleared once Home has shown the message.
 */
package com.dordaren.akhandkirtanijatha;

import static com.dordaren.akhandkirtanijatha.NotificationServerRule.assertDialog;
import static com.dordaren.akhandkirtanijatha.NotificationServerRule.idleUntil;
import static com.dordaren.akhandkirtanijatha.NotificationServerRule.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push topics and messages, through the GCM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Rule
	public NotificationServerRule server = new NotificationServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/** Does the host's part of the startService that regions calls. */
	private void runTopicSubcriber() {
		// Robolectric records startService instead of running the service, so the recorded Intent
		// is used to build TopicSubcriber here.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(TopicSubcriber.class.getName(), intent.getComponent().getClassName());
		// Callers then poll with idleUntil, because the topic change is not expected to be visible
		// at once.
		Robolectric.buildService(TopicSubcriber.class, intent).create().startCommand(0, 1);
	}

	/** Pushes a message and opens Home from its notification, as a tap does. */
	private Home push(String from, String title, String message) {
		// "from" is split off from the extras, and the others reach onMessageReceived as the data
		// Bundle.
		Intent pushed = new Intent().putExtra("from", from).putExtra("title", title).putExtra("message", message);
		Robolectric.buildService(MyGcmListenerService.class, pushed).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The PendingIntent's saved Intent, with its "from" extra, opens Home as a tap does.
		Intent tap = shadowOf(shadowOf(notifications).getNotification(1991).contentIntent).getSavedIntent();
		return Robolectric.buildActivity(Home.class, tap).setup().get();
	}

	private void assertShownOnce() {
		// Once Home shows the push, notification 1991 must be gone and the flag cleared, so the
		// next start shows firstPage.
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1991));
		assertFalse(Home.isNewNotification);
	}

	@Test
	public void regionSwitchSubscribesAndUnsubscribesItsTopic() {
		Home home = startHome();
		home.findViewById(R.id.selectRegions).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences topics = app.getSharedPreferences("com.google.android.gms.gcm.topics", Context.MODE_PRIVATE);
		// switch4 is expected to map to topic WP4 and to the preference SB4.
		Switch wellington = home.findViewById(R.id.switch4);

		wellington.setChecked(true);
		runTopicSubcriber();
		idleUntil(() -> topics.contains("/topics/WP4"));
		assertTrue(app.getSharedPreferences("com.dordaren.akhandkirtanijatha", Context.MODE_PRIVATE).getBoolean("SB4", false));

		wellington.setChecked(false);
		runTopicSubcriber();
		idleUntil(() -> !topics.contains("/topics/WP4"));
	}

	@Test
	public void weeklyPushShowsOnTheWeeklyScreen() {
		// A WP2 topic leads to the weekly screen, which shows the pushed text in the
		// Hamilton/Waikato region dialog.
		push("/topics/WP2", "Hamilton/Waikato", "Program moved to Sunday");

		assertDialog("Weekly Program in Hamilton/Waikato", "Program moved to Sunday");
		assertShownOnce();
	}

	@Test
	public void specialPushShowsOnTheSpecialScreen() {
		Home home = push("/topics/SP1", "Special Program", "All-night program on Saturday");

		assertEquals("All-night program on Saturday", ((TextView) home.findViewById(R.id.SPTextView)).getText().toString());
		assertShownOnce();
	}
}
