/*
 * Entry activity that chooses the first screen, then starts the notice download on every creation.
 * Its application context and action bar are exposed as statics, and three static flags carry
 * state between screens and across activity instances. isNewNotification, raised by
 * MyGcmListenerService, picks the push screen in onCreate. isAboutusOpen stops the menu from
 * reopening About us, and isHomeOpen decides whether Back leaves the app.
 */
package com.dordaren.akhandkirtanijatha;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The start: holds the flags that the screens share, shows firstPage (or the screen of a tapped
 * push message), downloads the notifications and checks the version.
 */
public class Home extends AppCompatActivity {

	public static Context context;
	public static ActionBar actionBar;

	public static boolean isHomeOpen=false;
	public static boolean isAboutusOpen=false;
	public static boolean isNewNotification=false;

	private static final int ABOUT_US = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		actionBar = getSupportActionBar();

		// MyGcmListenerService puts the topic of a push into the Intent that its notification
		// opens.
		if (!isNewNotification) {
			// With no pending push, the launcher's start shows firstPage.
			new Animation(getSupportFragmentManager(), new firstPage());
		} else if ("/topics/SP1".equals(getIntent().getStringExtra("from"))) {
			new Animation(getSupportFragmentManager(), new specialProgram());
		} else {
			new Animation(getSupportFragmentManager(), new weeklyProgram());
		}

		new DownloadNotifications(this, true, false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Id 1 is what onOptionsItemSelected matches; HomeTest clicks the item by that number.
		menu.add(Menu.NONE, ABOUT_US, Menu.NONE, "About us");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any other item goes on to the screen's fragment.
		if (item.getItemId() != ABOUT_US)
			return super.onOptionsItemSelected(item);

		// When About us already shows, the tap is still consumed but nothing is replaced.
		if (!isAboutusOpen)
			new Animation(getSupportFragmentManager(), new aboutus());
		return true;
	}

	@Override
	public void onBackPressed() {
		// With isHomeOpen set, the default Back finishes the activity; from any other screen Back
		// swaps to firstPage and stays.
		if (isHomeOpen) {
			super.onBackPressed();
		} else {
			new Animation(getSupportFragmentManager(), new firstPage());
		}
	}
}
