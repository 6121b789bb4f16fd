/*
 * Robolectric tests that drive Home through button taps, menu clicks and Back, idling the main
 * looper after each so fragment swaps and dialogs are in place. They then check the action bar
 * title, the fragment in android.R.id.content, the dialog shown or the Intent started. Notices
 * come from the rule's default board, where only SP1 and WP1 are set.
 */
package com.dordaren.akhandkirtanijatha;

import static com.dordaren.akhandkirtanijatha.NotificationServerRule.assertDialog;
import static com.dordaren.akhandkirtanijatha.NotificationServerRule.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen's jobs, through Home as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Rule
	public NotificationServerRule server = new NotificationServerRule();

	private Home home;

	/**
	 * Idling runs the fragment transaction that the click committed.
	 */
	private void click(int id) {
		home.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The fragment that Animation placed in the activity's content view.
	 */
	private Fragment screen() {
		return home.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void startShowsTitleAndFourButtons() {
		home = startHome();

		assertEquals("Kirtan Programs", Home.actionBar.getTitle());
		assertEquals("Weekly Program", ((Button) home.findViewById(R.id.weeklyProgram)).getText());
		assertEquals("Special Program", ((Button) home.findViewById(R.id.specialProgram)).getText());
		assertEquals("Live Program", ((Button) home.findViewById(R.id.LiveProgram)).getText());
		assertEquals("Regions", ((Button) home.findViewById(R.id.selectRegions)).getText());
	}

	@Test
	public void weeklyRegionButtonsShowTheDownloadedNotices() {
		home = startHome();
		click(R.id.weeklyProgram);
		assertEquals("Weekly Notification", Home.actionBar.getTitle());

		// G1 shows Auckland with the board's WP1; the board has no WP2, so G2 shows No
		// Notification.
		click(R.id.G1Wbutton);
		assertDialog("Weekly Program in Auckland", "Sunday 5 pm");
		click(R.id.G2Wbutton);
		assertDialog("Weekly Program in Hamilton/Waikato", "No Notification");
	}

	@Test
	public void specialButtonOpensTheSpecialNotice() {
		home = startHome();
		click(R.id.specialProgram);

		assertEquals("Special Notification", Home.actionBar.getTitle());
		assertEquals("Special program on Saturday", ((TextView) home.findViewById(R.id.SPTextView)).getText().toString());
	}

	@Test
	public void liveButtonOpensTheLiveLink() {
		home = startHome();
		// Only the started Intent is checked, since Robolectric launches no browser.
		click(R.id.LiveProgram);

		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://mixlr.com/live-channel", intent.getDataString());
	}

	@Test
	public void regionsShowTheSavedChoiceWhenOpenedAgain() {
		home = startHome();
		click(R.id.selectRegions);
		((Switch) home.findViewById(R.id.switch3)).setChecked(true);
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();

		click(R.id.selectRegions);
		assertTrue(((Switch) home.findViewById(R.id.switch3)).isChecked());
		assertFalse(((Switch) home.findViewById(R.id.switch1)).isChecked());
	}

	@Test
	public void aboutUsOpensFromTheMenuOnce() {
		home = startHome();
		// 1 is Home's ABOUT_US item id.
		shadowOf(home).clickMenuItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("About us", Home.actionBar.getTitle());
		Fragment about = screen();
		assertTrue(about instanceof aboutus);

		// A second click while About us shows must leave the same fragment instance in place.
		shadowOf(home).clickMenuItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(about, screen());
	}

	@Test
	public void backReturnsHomeThenLeaves() {
		home = startHome();
		click(R.id.weeklyProgram);
		// From the weekly screen, Back swaps to firstPage instead of leaving.
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen() instanceof firstPage);
		assertFalse(home.isFinishing());

		// On firstPage, Back reaches the default and finishes the activity.
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
