/*
 * Robolectric tests of the notice download and the version check against the local server that
 * NotificationServerRule starts. Each test writes board.txt or version.txt, starts Home or
 * refreshes, then polls with idleUntil until the reply is handled. It checks the preferences file
 * com.dordaren.akhandkirtanijatha, where each notice sits under its tag such as WP1 or SP1, or the
 * dialog shown. Cases cover a first download, refresh on both screens, server and network errors,
 * the update offer, and which dated notices after the last <RS> are kept.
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

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

/** Downloading the notices and checking the version, on the notification server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadNotificationsTest {

	/**
	 * A new rule per test resets the app's statics and restores the default board.
	 */
	@Rule
	public NotificationServerRule server = new NotificationServerRule();

	private static SharedPreferences notices() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.dordaren.akhandkirtanijatha", Context.MODE_PRIVATE);
	}

	/**
	 * Null when the tag was never stored, which noNetworkShowsDialogAndSendsNoRequest relies on.
	 */
	private static String notice(String key) {
		return notices().getString(key, null);
	}

	/**
	 * executePendingTransactions runs the committed fragment swap now, so the new screen's views
	 * exist when open returns.
	 */
	private static Home open(Home home, int button) {
		home.findViewById(button).performClick();
		home.getSupportFragmentManager().executePendingTransactions();
		return home;
	}

	/** Refreshes from the menu: the "Please Wait" dialog shows until the reply is handled. */
	private static void refresh(Home home) {
		shadowOf(home).clickMenuItem(R.id.refresh);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		assertEquals("Please Wait", shadowOf(progress).getTitle());
		// Waits on this dialog instance rather than the latest one, because an error reply can put
		// a newer AlertDialog on top.
		idleUntil(() -> !progress.isShowing());
	}

	private static String date(Calendar day) {
		// Calendar.MONTH counts from 0, so month index 2 prints as 03.
		return String.format("%02d/%02d/%04d", day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR));
	}

	@Test
	public void weeklyScreenDownloadsWhenNothingIsDownloaded() throws IOException {
		// Without board.txt the server answers 500, so the start-up download fails and nothing is
		// stored.
		Files.delete(server.folder.resolve("board.txt"));
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// Waits until the failed start-up request has put up a dialog before writing the board
		// back.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		server.write("board.txt", "<WP1>Sunday 5 pm</WP1>");

		// After the failed start, notificationDownloaded is still false, and the test expects
		// opening the weekly screen to download again.
		home.findViewById(R.id.weeklyProgram).performClick();
		idleUntil(() -> DownloadNotifications.notificationDownloaded);
		assertEquals("Sunday 5 pm", notice("WP1"));
	}

	@Test
	public void specialScreenShowsTheStoredNoticeThenTheDownloadedOne() throws IOException {
		Home home = startHome();
		server.write("board.txt", "<SP1>Special program moved to Sunday</SP1>");
		open(home, R.id.specialProgram);
		TextView text = home.findViewById(R.id.SPTextView);
		// Before idling, the screen shows the SP1 stored by the start-up download; the newer board
		// arrives afterwards and replaces the text.
		assertEquals("Special program on Saturday", text.getText().toString());

		idleUntil(() -> text.getText().toString().equals("Special program moved to Sunday"));
	}

	@Test
	public void refreshStoresTheNewBoardOnEitherScreen() throws IOException {
		Home home = open(startHome(), R.id.specialProgram);
		// Lets the request started by opening the special screen end before the board changes.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		server.write("board.txt", "<SP1>Special program moved to Sunday</SP1><WP1>Monday 6 pm</WP1>");
		refresh(home);
		assertEquals("Special program moved to Sunday", ((TextView) home.findViewById(R.id.SPTextView)).getText().toString());

		// Back returns to firstPage, then the weekly screen is opened to check refresh there as
		// well.
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		open(home, R.id.weeklyProgram);
		server.write("board.txt", "<WP1>Tuesday 7 pm</WP1>");
		refresh(home);
		// Checked in the preferences, because the weekly screen shows notices only in region
		// dialogs.
		assertEquals("Tuesday 7 pm", notice("WP1"));
	}

	@Test
	public void serverErrorShowsDialogAndKeepsStoredNotices() throws IOException {
		Home home = open(startHome(), R.id.weeklyProgram);
		Files.delete(server.folder.resolve("board.txt"));
		refresh(home);

		assertDialog("Server Error", "Could not connect to the server");
		// The notice from the start-up download is kept after the failed refresh.
		assertEquals("Sunday 5 pm", notice("WP1"));
	}

	@Test
	public void noNetworkShowsDialogAndSendsNoRequest() throws IOException {
		// Version 2.0 would bring up an update dialog if a version request were sent.
		server.write("version.txt", "2.0");
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both mobile and Wi-Fi are reported disconnected.
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}

		Robolectric.buildActivity(Home.class).setup();
		assertDialog("No Internet Connection", "Make sure your device is connected to the internet");
		// Idles a full second so that a request, if one were sent, would have time to log under
		// "home".
		long end = System.currentTimeMillis() + 1000;
		idleUntil(() -> System.currentTimeMillis() > end);
		assertTrue(ShadowLog.getLogsForTag("home").isEmpty());
		assertNull(notice("SP1"));
	}

	@Test
	public void wifiOnlyDeviceDownloads() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null mobile NetworkInfo, as on a device without a mobile radio, must not stop the
		// download.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		startHome();
		assertEquals("Sunday 5 pm", notice("WP1"));
	}

	@Test
	public void versionCheckOffersOnlyANewVersion() throws IOException {
		startHome();
		// The reply is logged under the tag "home"; the server wraps version.txt's 1.1 as
		// <AD>1.1</AD>, and with the current version 1.0 the test expects no dialog.
		idleUntil(() -> ShadowLog.getLogsForTag("home").stream().anyMatch(log -> log.msg.equals("Response:<AD>1.1</AD>")));
		assertNull(ShadowDialog.getLatestDialog());

		server.write("version.txt", "2.0");
		Home home = startHome();
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertDialog("New Version 2.0", "New version available:2.0  Current version: 1.0");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.dordaren.akhandkirtanijatha", intent.getDataString());
	}

	@Test
	public void onlyCurrentNoticesAfterTheLastRSAreKept() throws IOException {
		Calendar today = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);
		// The server puts its own <RS> in front, so this board holds two, and only the part after
		// the in-board <RS> is read; WP6 before it is dropped. Of the dated notices, yesterday's
		// is expected to expire while today and next year stay. An undated notice stays, and an
		// unreadable date counts as expired.
		server.write("board.txt", "<WP6>before the last RS</WP6><RS>"
				+ "<WP1 Date: " + date(yesterday) + " >yesterday</WP1>"
				+ "<WP2 Date: " + date(today) + " >today</WP2>"
				+ "<WP3 Date: " + date(nextYear) + " >next year</WP3>"
				+ "<WP4>undated</WP4>"
				+ "<WP5 Date: xx/12/2026 >unreadable</WP5>"
				+ "<WP7>after the last RS</WP7>");

		startHome();
		assertEquals("No Notification", notice("WP1"));
		assertEquals("today", notice("WP2"));
		assertEquals("next year", notice("WP3"));
		assertEquals("undated", notice("WP4"));
		assertEquals("No Notification", notice("WP5"));
		assertEquals("No Notification", notice("WP6"));
		assertEquals("after the last RS", notice("WP7"));
	}

	@Test
	public void replyWithoutRSLeavesEverySlotEmpty() {
		startHome();
		assertEquals("Sunday 5 pm", notice("WP1"));
		// Replaces the /M13 handler so that the reply lacks the <RS> which NotificationServer
		// always puts first.
		server.server.removeContext("/M13");
		server.server.createContext("/M13", exchange -> {
			byte[] body = "<SP1>no RS</SP1><WP1>no RS</WP1>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});

		// Resets the flag so that startHome's wait covers this second download instead of
		// returning at once.
		DownloadNotifications.notificationDownloaded = false;
		startHome();
		assertEquals("No Notification", notice("SP1"));
		assertEquals("No Notification", notice("WP1"));
	}
}
