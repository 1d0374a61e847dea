package com.elsavik.iplasticme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageButton;

import com.elsavik.warp.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	private final MainActivity activity = controller.get();

	static boolean logged(String tag, String message) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(message));
	}

	@Test
	public void startShowsScaledPicturesAndAds() {
		assertNotNull(activity.findViewById(R.id.no_ads_button));
		// 400-pixel art drawn for 640 pixels, on a 320-pixel-wide screen
		assertEquals(200, ((ImageButton) activity.findViewById(R.id.select_photo_button)).getDrawable().getIntrinsicWidth());
		assertTrue(((ViewGroup) activity.findViewById(R.id.banner)).getChildAt(0) instanceof AdView);
		assertTrue(logged("Chartboost", "onCreate chartboost-google-app-id"));
		assertTrue(logged("Chartboost", "showInterstitial"));
		assertTrue(logged("RevMob", "show fullscreen"));
		assertTrue(logged("AppLovin", "show interstitial"));
		assertTrue(logged("AdMob", "loadAd"));
	}
}
