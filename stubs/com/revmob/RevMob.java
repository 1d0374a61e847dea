/*
 * start opens no session and showPopup shows nothing, unlike RevMob.
 */
package com.revmob;

import android.app.Activity;
import android.util.Log;

import com.revmob.ads.fullscreen.RevMobFullscreen;

/** Stand-in for the RevMob ad SDK, which can't be had here: it only logs each call. */
public class RevMob {

	public static RevMob start(Activity activity, String appId) {
		Log.i("RevMob", "start " + appId);
		return new RevMob();
	}

	public RevMobFullscreen createFullscreen(Activity activity, Object listener) {
		Log.i("RevMob", "createFullscreen");
		return new RevMobFullscreen();
	}

	public void showPopup(Activity activity) {
		Log.i("RevMob", "showPopup");
	}
}
