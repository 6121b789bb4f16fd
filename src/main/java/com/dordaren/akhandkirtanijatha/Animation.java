/*
 * Does all its work in the constructor: one fragment transaction, committed asynchronously, swaps
 * whatever fragment fills the activity's content view for the given one.
 */
package com.dordaren.akhandkirtanijatha;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Changes screens: the fragment replaces the content of Home's container, with a short fade.
 */
public class Animation {

	public Animation(FragmentManager fragmentManager, Fragment fragment) {
		fragmentManager.beginTransaction()
				.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
				.replace(android.R.id.content, fragment)
				.commit();
	}
}
