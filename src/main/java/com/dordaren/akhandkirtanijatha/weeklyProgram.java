/*
 * Screen of seven region buttons; a click shows a dialog with that region's weekly text, cached
 * under "WP1" to "WP7". onResume first shows a pushed message in the same dialog form and clears
 * Home.isNewNotification. It then starts a DownloadNotifications if
 * DownloadNotifications.notificationDownloaded is still false, and the menu item forces a
 * download. isVisible is true from onResume until onDetach.
 */
package com.dordaren.akhandkirtanijatha;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class weeklyProgram extends Fragment implements View.OnClickListener {

	View myView;

	Button G1B, G2B, G3B,G4B,G5B,G6B,G7B;

	SharedPreferences settings;
	AlertDialog dialog;

	public static boolean isVisible=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.weeklyprogram, container, false);

		settings = Home.context.getSharedPreferences(
				"com.dordaren.akhandkirtanijatha", Context.MODE_PRIVATE);

		Home.actionBar.setTitle("Weekly Notification");

		G1B = myView.findViewById(R.id.G1Wbutton);
		G1B.setOnClickListener(this);
		G2B = myView.findViewById(R.id.G2Wbutton);
		G2B.setOnClickListener(this);
		G3B = myView.findViewById(R.id.G3Wbutton);
		G3B.setOnClickListener(this);
		G4B=myView.findViewById(R.id.G4Wbutton);
		G4B.setOnClickListener(this);
		G5B=myView.findViewById(R.id.G5Wbutton);
		G5B.setOnClickListener(this);
		G6B=myView.findViewById(R.id.G6Wbutton);
		G6B.setOnClickListener(this);
		G7B=myView.findViewById(R.id.G7Wbutton);
		G7B.setOnClickListener(this);
		
		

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
		Log.e("Weekly","Detach");
		isVisible=false;
	}

	@Override
	public void onResume() {
		super.onResume();
		Home.isHomeOpen=false;
		isVisible=true;
		
		if (Home.isNewNotification) {
			// The pushed title is passed as the region, so the dialog heading reads "Weekly
			// Program in " followed by that title.
			showPOP(MyGcmListenerService.Notification,
					MyGcmListenerService.Title);
			// Besides the popup, a download with the third argument false is started, and
			// notification 1991 is cancelled before the flag is cleared.
			new DownloadNotifications(myView.getContext(), false, false);
			((NotificationManager) Home.context
					.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1991);
			Home.isNewNotification = false;
		}

		if (!DownloadNotifications.notificationDownloaded) {
			new DownloadNotifications(myView.getContext(), false, false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		new DownloadNotifications(myView.getContext(), false,true);
		return super.onOptionsItemSelected(item);
	}

	private void showPOP(String notification, String region) {
		dialog = new AlertDialog.Builder(myView.getContext())
				.setIcon(R.mipmap.ic_launcher)
				.setTitle("Weekly Program in " + region)
				.setMessage(notification)
				.setPositiveButton("ok", null)
				.show();

		// getButton is called after show() because the dialog's buttons exist only once it has
		// been shown; the positive button then gets the color rgb(70, 119, 153).
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
				Color.rgb(70, 119, 153));
	}

	@Override
	public void onClick(View v) {
		// Both start empty, so an id outside the seven cases gives a dialog with an empty region
		// and the fallback text.
		String notification = "";
		String region = "";
		switch (v.getId()) {

		case R.id.G1Wbutton:
			notification = settings.getString("WP1", "");
			region = "Auckland";
			break;

		case R.id.G2Wbutton:
			notification = settings.getString("WP2", "");
			region = "Hamilton/Waikato";
			break;

		case R.id.G3Wbutton:
			notification = settings.getString("WP3", "");
			region = "Tauranga/Bay of Plenty";
			break;

		case R.id.G4Wbutton:
			notification = settings.getString("WP4", "");
			region = "Wellington";
			break;

		case R.id.G5Wbutton:
			notification = settings.getString("WP5", "");
			region = "Napier - Hastings";
			break;

		case R.id.G6Wbutton:
			notification = settings.getString("WP6", "");
			region = "New Plymouth/Taranaki";
			break;

		case R.id.G7Wbutton:
			notification = settings.getString("WP7", "");
			region = "South Island";
			break;
		}

		// Texts shorter than two characters count as missing: an empty cache has length 0, so "No
		// Notification" is shown instead.
		if (notification.length() < 2)
			notification = "No Notification";

		showPOP(notification, region);

	}

}
