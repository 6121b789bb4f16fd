/*
 * Shows the about screen from the aboutus layout and records in Home's static flags that it, not
 * the home screen, is open.
 */
package com.dordaren.akhandkirtanijatha;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class aboutus extends Fragment implements View.OnClickListener {

	View myView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.aboutus, container, false);

		Home.actionBar.setTitle("About us");
		Home.isHomeOpen=false;
		Home.isAboutusOpen=true;
		
		
		

		return myView;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// This is the only place the flag is cleared, so it stays true until the fragment itself
		// is destroyed.
		Home.isAboutusOpen=false;
	}

	@Override
	public void onClick(View v) {
	}
}
