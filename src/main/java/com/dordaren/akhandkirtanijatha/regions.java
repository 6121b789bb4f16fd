/*
 * Settings screen of eight region switches whose on/off state is kept in the app's private shared
 * preferences. onCreateView restores each switch from its saved key. onResume then attaches the
 * listeners and sets isready. onCheckedChanged saves the new state and starts TopicSubcriber to
 * subscribe or unsubscribe the matching topic number, 1 to 8. Restoring before the listeners exist
 * keeps the restore from triggering saves or service starts.
 */
package com.dordaren.akhandkirtanijatha;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

public class regions extends Fragment implements CompoundButton.OnCheckedChangeListener {

	Switch SB1, SB2, SB3, SB4, SB5, SB6, SB7, SB8;

	View myView;

	SharedPreferences settings;
	SharedPreferences.Editor editor;
	/**
	 * Becomes true in onResume and is never reset, so it guards only against changes made before
	 * the first resume.
	 */
	boolean isready=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.regions, container, false);

		// Same file name and mode that specialProgram and weeklyProgram read their cached texts
		// from.
		settings = Home.context.getSharedPreferences(
				"com.dordaren.akhandkirtanijatha", Context.MODE_PRIVATE);
		
		
		Home.actionBar.setTitle("Regions");
		Home.isHomeOpen=false;
		
		SB1 = myView.findViewById(R.id.switch1);
		SB2 = myView.findViewById(R.id.switch2);
		SB3 = myView.findViewById(R.id.switch3);
		SB4 = myView.findViewById(R.id.switch4);
		SB5 = myView.findViewById(R.id.switch5);
		SB6 = myView.findViewById(R.id.switch6);
		SB7 = myView.findViewById(R.id.switch7);
		SB8 = myView.findViewById(R.id.switch8);

		// The saved choice, set before onResume attaches the listeners.
		SB1.setChecked(settings.getBoolean("SB1", false));
		SB2.setChecked(settings.getBoolean("SB2", false));
		SB3.setChecked(settings.getBoolean("SB3", false));
		SB4.setChecked(settings.getBoolean("SB4", false));
		SB5.setChecked(settings.getBoolean("SB5", false));
		SB6.setChecked(settings.getBoolean("SB6", false));
		SB7.setChecked(settings.getBoolean("SB7", false));
		// The eighth switch uses the key "SP" rather than a numbered one; onCheckedChanged writes
		// the same key, so load and save stay matched.
		SB8.setChecked(settings.getBoolean("SP", false));
		

		return myView;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		SB1.setOnCheckedChangeListener(this);
		SB2.setOnCheckedChangeListener(this);
		SB3.setOnCheckedChangeListener(this);
		SB4.setOnCheckedChangeListener(this);
		SB5.setOnCheckedChangeListener(this);
		SB6.setOnCheckedChangeListener(this);
		SB7.setOnCheckedChangeListener(this);
		SB8.setOnCheckedChangeListener(this);
		isready = true;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each case follows one pattern: switch n stores isChecked under its key, starts the
		// service for topic n with the same on/off value, then commits. commit writes
		// synchronously, so the saved value is on disk when the call returns.
		if (isready) {
			switch (buttonView.getId()) {
			case R.id.switch1:
				editor = settings.edit();
				editor.putBoolean("SB1", isChecked);

				if (isChecked) {
					subscribe(1, true);
				} else {
					subscribe(1, false);
				}
				editor.commit();

				break;

			case R.id.switch2:
				editor = settings.edit();
				editor.putBoolean("SB2", isChecked);
				if (isChecked) {
					subscribe(2, true);
				} else {
					subscribe(2, false);
				}

				editor.commit();
				break;

			case R.id.switch3:
				editor = settings.edit();
				editor.putBoolean("SB3", isChecked);
				if (isChecked) {
					subscribe(3, true);
				} else {
					subscribe(3, false);
				}

				editor.commit();
				break;

			case R.id.switch4:
				editor = settings.edit();
				editor.putBoolean("SB4", isChecked);
				if (isChecked) {
					subscribe(4, true);
				} else {
					subscribe(4, false);
				}
				editor.commit();
				break;

			case R.id.switch5:
				editor = settings.edit();
				editor.putBoolean("SB5", isChecked);

				if (isChecked) {
					subscribe(5, true);
				} else {
					subscribe(5, false);
				}

				editor.commit();
				break;

			case R.id.switch6:
				editor = settings.edit();
				editor.putBoolean("SB6", isChecked);
				if (isChecked) {
					subscribe(6, true);
				} else {
					subscribe(6, false);
				}

				editor.commit();
				break;

			case R.id.switch7:
				editor = settings.edit();
				editor.putBoolean("SB7", isChecked);
				if (isChecked) {
					subscribe(7, true);
				} else {
					subscribe(7, false);
				}
				editor.commit();
				break;

			case R.id.switch8:
				editor = settings.edit();
				editor.putBoolean("SP", isChecked);
				if (isChecked) {
					subscribe(8, true);
				} else {
					subscribe(8, false);
				}
				editor.commit();
				break;

			default:
				break;
			}
		}
	}

	
	/**
	 * The topic and direction reach the service through static fields of TopicSubcriber, not
	 * intent extras, so they are assigned before startService. For example, calling this with
	 * topic 3 and false leaves topicPointer at 3 and subscribe at false when the service is
	 * started.
	 */
	private void subscribe(int topic,boolean subscribed){
		TopicSubcriber.subscribe = subscribed;
		TopicSubcriber.topicPointer = topic;

		Intent intent = new Intent(Home.context, TopicSubcriber.class);
		Home.context.startService(intent);
	}
}
