/*
 * Nothing is ever displayed.
 */
package com.revmob.ads.fullscreen;

import android.util.Log;

/** Stand-in for the RevMob fullscreen ad, which can't be had here: it only logs the call. */
public class RevMobFullscreen {

	public void show() {
		Log.i("RevMob", "show fullscreen");
	}
}
