/*
 * Screen for the special notification: it shows the text cached under "SP1" and starts a
 * DownloadNotifications whose callback replaces that text. When Home.isNewNotification is set, it
 * shows the pushed message instead. The static isVisible flag is true from onResume until
 * onDetach, and any options-menu item triggers a fresh download.
 */
package com.dordaren.akhandkirtanijatha;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class specialProgram extends Fragment {

	View myView;
	SharedPreferences settings;
	AppCompatTextView notificationView;

	public static boolean isVisible=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.specialprogram, container, false);

		notificationView = myView.findViewById(R.id.SPTextView);
		settings = Home.context.getSharedPreferences(
				"com.dordaren.akhandkirtanijatha", Context.MODE_PRIVATE);
		// An empty string is shown when nothing has been cached yet.
		String notification = settings.getString("SP1", "");
		notificationView.setText(notification);
		Home.actionBar.setTitle("Special Notification");

		// The flag is reset below, before the download ends: a pushed message is kept in isPushed,
		// and the download result does not replace it.
		final boolean isPushed = Home.isNewNotification;
		new DownloadNotifications(myView.getContext(), false, true) {

			@Override
			public void receivedSpecialNotification(String notification) {
				if (!isPushed)
					notificationView.setText(notification);
			}
		};
		if (Home.isNewNotification) {
			// Shown at once from the static field of MyGcmListenerService; the flag is cleared so
			// the next opening uses cached and downloaded text.
			notificationView.setText(MyGcmListenerService.Notification);
			Home.isNewNotification = false;

		}

		setHasOptionsMenu(true);

		return myView;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.home, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.e("Special","Detach");
		isVisible=false;
	}

	@Override
	public void onResume() {
		super.onResume();
		((NotificationManager) Home.context
				.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1991);
		Home.isHomeOpen=false;
		isVisible=true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Unlike the download in onCreateView, this callback always overwrites the text, even over
		// a pushed message.
		new DownloadNotifications(myView.getContext(), false, true) {
			@Override
			public void receivedSpecialNotification(String notification) {
				notificationView.setText(notification);

			}
		};
		Home.actionBar.setTitle("Special Notification");

		return super.onOptionsItemSelected(item);
	}
}
