/*
 * Robolectric tests for MainActivity, each on a fresh activity run through setup. Clicks go to
 * real views and the intents they start are read back from the shadow activity; calls into the ad
 * libraries are seen only as the log lines those classes write, read through ShadowLog.
 */
package com.elsavik.iplasticme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.elsavik.warp.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The controller is kept so a test can drive pause, stop and destroy after setup.
	 */
	private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	private final MainActivity activity = controller.get();

	static boolean logged(String tag, String message) {
		// Matches a prefix of any entry under the tag, so a message followed by more text still
		// counts.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(message));
	}

	private Intent click(int id) {
		activity.findViewById(id).performClick();
		// getNextStartedActivity removes what it returns, so each started intent is read once;
		// null means the click started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	private void assertOpensUrl(int urlId, Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals(activity.getString(urlId), intent.getDataString());
	}

	@Test
	public void startShowsScaledPicturesAndAds() {
		// In the width check below, getScaledImageBitmap's factor is 320 / 640 = 0.5, so 400
		// becomes 200.
		assertNotNull(activity.findViewById(R.id.no_ads_button));
		// 400-pixel art drawn for 640 pixels, on a 320-pixel-wide screen
		assertEquals(200, ((ImageButton) activity.findViewById(R.id.select_photo_button)).getDrawable().getIntrinsicWidth());
		// The AdView has to be the banner layout's first child.
		assertTrue(((ViewGroup) activity.findViewById(R.id.banner)).getChildAt(0) instanceof AdView);
		assertTrue(logged("Chartboost", "onCreate chartboost-google-app-id"));
		assertTrue(logged("Chartboost", "showInterstitial"));
		assertTrue(logged("RevMob", "show fullscreen"));
		assertTrue(logged("AppLovin", "show interstitial"));
		assertTrue(logged("AdMob", "loadAd"));
	}

	@Test
	public void informationButtonShowsItsStatesAndOpensInformation() {
		ImageButton button = activity.findViewById(R.id.information_button);
		// Pixel (1,1) of whatever bitmap the state list shows now; pressing switches from the off
		// to the on picture, so the two must differ.
		int off = ((BitmapDrawable) button.getDrawable().getCurrent()).getBitmap().getPixel(1, 1);
		button.setPressed(true);
		int on = ((BitmapDrawable) button.getDrawable().getCurrent()).getBitmap().getPixel(1, 1);
		assertTrue(off != on);
		button.setPressed(false);
		assertEquals(InformationActivity.class.getName(), click(R.id.information_button).getComponent().getClassName());
		assertEquals(R.anim.slide_up, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void selectPhotoOpensImageChooser() {
		Intent chooser = click(R.id.select_photo_button);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real request, an image GET_CONTENT intent, as its EXTRA_INTENT.
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
	}

	@Test
	public void newPhotoOpensCameraOrChooserWithoutOne() {
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, click(R.id.new_photo_button).getAction());
		// a phone without a camera app, with the system chooser
		ComponentName chooser = new ComponentName("android", "Chooser");
		// Registers only a chooser and turns on activity checks, so starting the camera intent
		// throws ActivityNotFoundException and the second click has to produce a chooser.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chooser);
		IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chooser, filter);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertEquals(Intent.ACTION_CHOOSER, click(R.id.new_photo_button).getAction());
	}

	@Test
	public void linkButtonsOpenTheirUrls() {
		assertOpensUrl(R.string.url_no_ads, click(R.id.no_ads_button));
		assertOpensUrl(R.string.url_instructions, click(R.id.instructions_button));
		assertOpensUrl(R.string.url_like_us, click(R.id.like_us_button));
	}

	@Test
	public void removeAdsDialogYesOpensNoAdsAndNoOnlyCloses() {
		// The remove-ads button starts nothing and only shows the dialog.
		assertNull(click(R.id.remove_ads_button));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.remove_ads_message), shadowOf(dialog).getMessage());
		// Here the negative button opens the no-ads page and the positive one only closes.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog's dismissal is posted to the main looper, so it is idled before isShowing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertOpensUrl(R.string.url_no_ads, shadowOf(activity).getNextStartedActivity());
		assertFalse(dialog.isShowing());

		activity.findViewById(R.id.remove_ads_button).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void moreGamesAndFreeGameReachTheirAds() {
		click(R.id.more_game_button);
		assertTrue(logged("Chartboost", "showMoreApps"));
		// So the RevMob checks can only match lines written by the free-game click.
		ShadowLog.clear();
		click(R.id.free_game_button);
		assertTrue(logged("RevMob", "show fullscreen"));
		assertTrue(logged("RevMob", "showPopup"));
	}

	@Test
	public void backGoesToChartboostFirstAndLifecycleReachesAds() {
		// Back must reach Chartboost's onBackPressed and still finish the activity.
		activity.onBackPressed();
		assertTrue(logged("Chartboost", "onBackPressed"));
		assertTrue(activity.isFinishing());
		// The remaining lifecycle calls must reach AdMob's pause and destroy and Chartboost's stop
		// and destroy.
		controller.pause().stop().destroy();
		assertTrue(logged("AdMob", "pause"));
		assertTrue(logged("Chartboost", "onStop"));
		assertTrue(logged("Chartboost", "onDestroy"));
		assertTrue(logged("AdMob", "destroy"));
	}

	@Test
	public void getPathGivesTheUriPathOrNull() {
		// A file Uri gives its path; a null Uri gives null.
		assertEquals("/photos/a.png", activity.getPath(Uri.fromFile(new File("/photos/a.png"))));
		assertNull(activity.getPath(null));
	}
}
