/*
 * Shows no ad, unlike the AppLovin SDK's show, which displays an interstitial.
 */
package com.applovin.adview;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the AppLovin interstitial, which can't be had here: it only logs the call. */
public class AppLovinInterstitialAd {

	public static void show(Activity activity) {
		Log.i("AppLovin", "show interstitial");
	}
}
