/*
 * Launches Home with Robolectric, waits for the start-up download, and prints the action bar title
 * and the four home buttons as "[ label ]" lines. It borrows idleUntil but not the rule, so the
 * server and proxy must already be running, or the wait fails after ten seconds.
 */
package com.dordaren.akhandkirtanijatha;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, run by the README's start command and not by the tests: Robolectric is the phone.
 * It launches Home as a launcher does, lets the start-up download end, and prints the action
 * bar's title and the home screen's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		NotificationServerRule.idleUntil(() -> DownloadNotifications.notificationDownloaded);

		System.out.println(Home.actionBar.getTitle());
		for (int id : new int[] {R.id.weeklyProgram, R.id.specialProgram, R.id.LiveProgram, R.id.selectRegions}) {
			System.out.println("[ " + ((Button) home.findViewById(id)).getText() + " ]");
		}
	}
}
