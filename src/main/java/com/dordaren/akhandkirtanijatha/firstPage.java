/*
 * Home menu screen: it inflates the home layout with four buttons that all share this fragment as
 * their click listener. onClick branches on the clicked view's id to open the weekly, special or
 * regions screen through Animation, or to hand the live channel to another app.
 */
package com.dordaren.akhandkirtanijatha;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class firstPage extends Fragment implements View.OnClickListener {

	View myView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Home.isHomeOpen=true;
		Home.actionBar.setTitle(R.string.app_name);
		
		myView = inflater.inflate(R.layout.home, container, false);

		Button weeklyButton = myView.findViewById(R.id.weeklyProgram);
		Button specialButton = myView
				.findViewById(R.id.specialProgram);
		Button liveButton = myView.findViewById(R.id.LiveProgram);
		Button regionsButton = myView.findViewById(R.id.selectRegions);

		weeklyButton.setOnClickListener(this);
		specialButton.setOnClickListener(this);
		liveButton.setOnClickListener(this);
		regionsButton.setOnClickListener(this);

		return myView;
	}

	@Override
	public void onClick(View v) {
		// Cleared before the switch, so any click, even one on an id no case matches, marks home
		// as no longer open.
		Home.isHomeOpen=false;
		switch (v.getId()) {
		case R.id.weeklyProgram:

			new Animation(getFragmentManager(), new weeklyProgram());
			break;
		case R.id.specialProgram:
			new Animation(getFragmentManager(), new specialProgram());
			
			break;
		case R.id.LiveProgram:

			// An ACTION_VIEW intent with the browsable category lets the system choose an app that
			// can open the web address.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setData(Uri.parse("http://mixlr.com/live-channel"));
			startActivity(intent);

			break;
		case R.id.selectRegions:
			new Animation(getFragmentManager(), new regions());
			break;

		default:
			break;
		}
	}
}
