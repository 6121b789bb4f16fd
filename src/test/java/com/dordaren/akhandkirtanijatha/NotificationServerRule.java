/*
 * JUnit rule run around every test. before() writes a board with SP1 and WP1 and version 1.1 into
 * a fresh temp folder, starts NotificationServer on port 0 so that the system picks a free port,
 * and routes plain HTTP through it with the proxy properties; after() stops it. Static helpers
 * start Home, poll the main looper with a time limit and check the dialog shown.
 */
package com.dordaren.akhandkirtanijatha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import notifications.NotificationServer;

/**
 * Starts the notification server stand-in on a free loopback port, with a board and version of
 * its own, and points the app at it through the JVM's proxy settings.
 */
public class NotificationServerRule extends ExternalResource {

	/**
	 * Tests change the server's answers by writing here, since the server reads these files at
	 * each request.
	 */
	Path folder;
	HttpServer server;

	@Override
	protected void before() throws IOException {
		folder = Files.createTempDirectory("notifications");
		write("board.txt", "<SP1>Special program on Saturday</SP1><WP1>Sunday 5 pm</WP1>");
		write("version.txt", "1.1");
		server = NotificationServer.start(0, folder);
		// With the proxy set, any http URL the app asks for reaches this server, whatever host it
		// names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		// The app's statics outlive a test in Robolectric's sandbox.
		DownloadNotifications.notificationDownloaded = false;
		Home.isNewNotification = false;
		Home.isAboutusOpen = false;
	}

	@Override
	protected void after() {
		server.stop(0);
	}

	void write(String file, String text) throws IOException {
		Files.write(folder.resolve(file), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Starts Home as the launcher does and lets the start-up download end. */
	static Home startHome() {
		// setup() runs create through resume, so onCreate has already started the download.
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		idleUntil(() -> DownloadNotifications.notificationDownloaded);
		return home;
	}

	/** Runs the main looper, where Volley hands its responses, until the condition holds. */
	static void idleUntil(BooleanSupplier condition) {
		// After ten seconds the assert fails the test with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Each pass runs queued main-looper work, then sleeps 10 ms so that the server and
			// network threads can progress.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void assertDialog(String title, String message) {
		// Checks only the newest dialog; alertTitle is the support AlertDialog's title view.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
		assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}
}
