/*
 * onCreate ignores the activity and delegate, and the cache calls fetch nothing, unlike the real
 * SDK, which downloads ads for later display.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Chartboost ad SDK, which can't be had here: each call only logs what it was
 * asked, and no ad is ever open.
 */
public class Chartboost {
	private static final String TAG = "Chartboost";
	private static final Chartboost sInstance = new Chartboost();

	public static Chartboost sharedChartboost() {
		return sInstance;
	}

	public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
		Log.i(TAG, "onCreate " + appId + " " + appSignature);
	}

	public void onStart(Activity activity) {
		Log.i(TAG, "onStart");
	}

	public void startSession() {
		Log.i(TAG, "startSession");
	}

	public void cacheInterstitial() {
		Log.i(TAG, "cacheInterstitial");
	}

	public void cacheMoreApps() {
		Log.i(TAG, "cacheMoreApps");
	}

	public void showInterstitial() {
		Log.i(TAG, "showInterstitial");
	}

	public void showMoreApps() {
		Log.i(TAG, "showMoreApps");
	}

	public void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	/** Returns whether an open ad took the press: never, as none is open. */
	public boolean onBackPressed() {
		Log.i(TAG, "onBackPressed");
		return false;
	}
}
