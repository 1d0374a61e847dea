/*
 * Drives the home screen. A string resource picks a pro or ad-supported layout, and the ad build
 * starts four ad networks, then at once shows their full-screen ads. The photo flow runs through
 * onActivityResult: a gallery pick or camera shot goes to the Aviary editor, and the edited result
 * is loaded as a bitmap, saved as a PNG in the cache directory and passed by path to
 * PhotoManipulationActivity. The ad fields are set only in onCreate and stay null when ads are
 * off, so lifecycle callbacks and click handlers check the flag or null first.
 */
package com.elsavik.iplasticme.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.aviary.android.feather.FeatherActivity;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.revmob.RevMob;
import com.revmob.ads.fullscreen.RevMobFullscreen;
import com.elsavik.warp.R;

import java.io.File;
import java.io.FileOutputStream;

public class MainActivity extends BaseActivity {
	
	/**
	 * The request codes onActivityResult switches on; they must stay distinct.
	 */
	private final static int REQUEST_CODE_SELECT_PHOTO = 1;
	private final static int REQUEST_CODE_NEW_PHOTO = 2;
	private final static int REQUEST_CODE_AVIARY = 3;
	/**
	 * Compared case-insensitively against string resources, which decide the layout, whether ads
	 * run and which store's keys are used.
	 */
	private final static String APP_PRO = "1";
	private final static String ADS_ENABLED = "1";
	/**
	 * Any app_store value other than APPSTORE_TYPE_AMAZON falls back to the Google keys.
	 */
	private final static String APPSTORE_TYPE_GOOGLE_PLAY = "1";
	private final static String APPSTORE_TYPE_AMAZON = "2";
	
	/**
	 * These ad objects remain null unless ads are enabled, so their later uses are guarded.
	 */
	private RevMob mRevMob;
	private RevMobFullscreen mRevMobFullscreen;
	private Chartboost mChartboost;
	private AdView mAdView;
	/**
	 * Holds at most one remove-ads dialog; it is cancelled and cleared before a new one is built,
	 * by either button and in onDestroy.
	 */
	private Dialog mAlertDialog;
	
	public static void show(Context context) {
		context.startActivity(new Intent(context, MainActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An app_pro value of "1", in any case, picks the pro layout; resizeImages repeats this
		// test before touching the no-ads and remove-ads buttons.
		if(getString(R.string.app_pro).equalsIgnoreCase(APP_PRO)){
			setContentView(R.layout.activity_main_pro);
		}else{
			setContentView(R.layout.activity_main);
		}
		resizeImages();
		// The init calls must come before showAds, which only shows networks whose fields are set.
		// onBackPressed relies on mChartboost being set whenever this flag is on.
		if(getString(R.string.ads_enabled).equalsIgnoreCase(ADS_ENABLED)){
			initRevMob(); 
			initAppLovin();
			initChartBoost();
			// Adds its banner under R.id.banner, so the chosen layout must contain that view
			// whenever ads are on.
			initAdMob();
			showAds();
		}
	}
	
	public void resizeImages() {
		// The state variant takes an off and an on drawable and attaches the given listener, which
		// only forwards to the matching click handler.
		setButtonIdScaledDrawableState(this, R.id.information_button,
				R.drawable.btn_information_off, R.drawable.btn_information_on,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onInformationClick(v);
					}
				});
		setButtonIdScaledDrawableState(this, R.id.help_button,
				R.drawable.btn_help_off, R.drawable.btn_help_on,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onHelpClick(v);
					}
				});
		setImageViewIdScaledDrawable(this, R.id.logo_image_view,
				R.drawable.logo);
		setButtonIdScaledDrawable(this, R.id.select_photo_button,
				R.drawable.btn_select_photo);
		setButtonIdScaledDrawable(this, R.id.new_photo_button,
				R.drawable.btn_new_photo);
		if(!getString(R.string.app_pro).equalsIgnoreCase(APP_PRO)){
			setButtonIdScaledDrawable(this, R.id.no_ads_button,
				R.drawable.btn_no_ads);
			setButtonIdScaledDrawable(this, R.id.remove_ads_button,
				R.drawable.btn_remove_ads);
		}
		setButtonIdScaledDrawable(this, R.id.instructions_button,
				R.drawable.btn_instructions);
		setButtonIdScaledDrawable(this, R.id.like_us_button,
				R.drawable.btn_like_us);
		setButtonIdScaledDrawable(this, R.id.more_game_button,
				R.drawable.btn_more_game);
		setButtonIdScaledDrawable(this, R.id.free_game_button,
				R.drawable.btn_free_game);
		setImageViewIdScaledDrawable(this, R.id.copyright_image_view,
				R.drawable.copyright);
	}
	
	//////////////////////////////////
	// ADS //
	//////////////////////////////////
	
	private void initAppLovin(){
		AppLovinSdk.initializeSdk(this);
	}
	
	private void initChartBoost(){
		String appId = getString(R.string.key_chartboost_google_app_id);
		String appSignature = getString(R.string.key_chartboost_google_app_signature);
		// Google credentials are the default and are replaced only when app_store equals "2".
		if(getString(R.string.app_store).equalsIgnoreCase(APPSTORE_TYPE_AMAZON)){
			appId = getString(R.string.key_chartboost_amazon_app_id);
			appSignature = getString(R.string.key_chartboost_amazon_app_signature);
		}
		Log.i("TEST", "CHARTBOOST APP ID " + appId);
		// sharedChartboost returns the library's shared instance, and onCreate binds it to this
		// activity with the chosen credentials.
		mChartboost = Chartboost.sharedChartboost();
		mChartboost.onCreate(this, appId, appSignature, null);
	}
	
	private void initRevMob(){
		String appId = getString(R.string.key_revmob_google_app_id);
		if(getString(R.string.app_store).equalsIgnoreCase(APPSTORE_TYPE_AMAZON)){
			appId = getString(R.string.key_revmob_amazon_app_id);
		}
		Log.i("TEST", "REVMOB APP ID " + appId);
		mRevMob = RevMob.start(this, appId);
		// The fullscreen ad is created once here, then shown by showAds and again by
		// onFreeGameClick.
		mRevMobFullscreen = mRevMob.createFullscreen(this, null);
	}
	
	private void initAdMob(){
		String admobId = getString(R.string.key_admob_publisher_id);
		// The banner view is built in code at the standard banner size and attached to the layout
		// before its first request is loaded.
		mAdView = new AdView(this);
		mAdView.setAdUnitId(admobId);
		mAdView.setAdSize(AdSize.BANNER);
		ViewGroup view = (ViewGroup) findViewById(R.id.banner);
		view.addView(mAdView);
		Log.i("TEST", "ADMOB ID " + admobId);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}
	
	private void showAds(){
		if(mChartboost!=null){
			// Chartboost's onStart and startSession run here, once per onCreate, since the onStart
			// override is empty. The cache calls prefetch what showInterstitial and, later,
			// showMoreApps display.
			mChartboost.onStart(this);
			mChartboost.startSession();
			mChartboost.cacheInterstitial();

			mChartboost.cacheMoreApps();
			mChartboost.showInterstitial(); // THIS IS AN INTERSTITIAL
		}
		if(mRevMobFullscreen!=null){
			mRevMobFullscreen.show();
		}
		if(mRevMob!=null){
			mRevMob.showPopup(this);
		}
		// Not null-guarded like the others; showAds is called only from onCreate right after
		// initAppLovin.
		AppLovinInterstitialAd.show(this); // THIS IS AN INTERSTITIAL
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	@Override
	protected void onPause() {
		// The banner is paused before super.onPause and resumed after super.onResume, so it runs
		// only while the activity is in the foreground.
		if(getString(R.string.ads_enabled).equalsIgnoreCase(ADS_ENABLED)){
			if(mAdView!=null){
				mAdView.pause();
			}
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(getString(R.string.ads_enabled).equalsIgnoreCase(ADS_ENABLED)){
			if(mAdView!=null){
				mAdView.resume();
			}
		}
	}
	
	@Override
	public void onStop() {
		if(getString(R.string.ads_enabled).equalsIgnoreCase(ADS_ENABLED)){
			if(mChartboost!=null){
				mChartboost.onStop(this);
			}
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if(getString(R.string.ads_enabled).equalsIgnoreCase(ADS_ENABLED)){
			if(mChartboost!=null){
				mChartboost.onDestroy(this);
			}
			if (mAdView != null) {
				mAdView.destroy();
			}
		}
		// Cancelling here keeps an open dialog window from outliving the destroyed activity.
		if(mAlertDialog !=null){
			mAlertDialog.cancel();
			mAlertDialog = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		if(getString(R.string.ads_enabled).equalsIgnoreCase(ADS_ENABLED)){
			// Chartboost's onBackPressed returns true when it handled the key itself. Only when it
			// returns false does the activity go back.
			if(!mChartboost.onBackPressed()){
				super.onBackPressed();
			}
		}else{
			super.onBackPressed();
		}
	}

	//////////////////////////////////
	// ANDROID EVENTS //
	//////////////////////////////////

	public void onInformationClick(View sender) {
		InformationActivity.show(this);
	}

	public void onHelpClick(View sender) {
		HelpActivity.show(this);
	}

	public void onSelectPhotoClick(View sender) {
		// ACTION_GET_CONTENT with an image MIME type, wrapped in a chooser, lets any image-serving
		// app answer. The picked URI comes back in the result intent's data under
		// REQUEST_CODE_SELECT_PHOTO.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent,
				getString(R.string.select_photo_message)),
				REQUEST_CODE_SELECT_PHOTO);
	}

	public void onNewPhotoClick(View sender) {
		try {
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the photo to the fixed file, and
			// onActivityResult later reads that same file back.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getNewPhotoFile()));
			startActivityForResult(cameraIntent, REQUEST_CODE_NEW_PHOTO);
		} catch (Exception e) {
			// Any failure to build or start the camera intent, such as having no camera app, falls
			// back to the gallery picker; sender is unused, so null is passed.
			onSelectPhotoClick(null);
		}
	}

	public void onNoAdsClick(View sender) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_no_ads)));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		startActivity(intent);
	}

	public void onInstructionsClick(View sender) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_instructions)));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		startActivity(intent);
	}

	public void onLikeUsClick(View sender) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_like_us)));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		startActivity(intent);
	}

	public void onRemoveAdsClick(View sender) {
		showRemoveAdsDialog();
	}

	public void onMoreGamesClick(View sender) {
		// Null when ads are disabled, so the button then does nothing.
		if(mChartboost!=null){
			mChartboost.showMoreApps();
		}
	}

	public void onFreeGameClick(View sender) {
		if(mRevMobFullscreen!=null){
			mRevMobFullscreen.show();
		}
		if(mRevMob!=null){
			mRevMob.showPopup(this);
		}
	}
	
	private void showRemoveAdsDialog() {
		if (mAlertDialog != null) {
			mAlertDialog.cancel();
			mAlertDialog = null;
		}
		// The R.string.no label is set on the positive button and R.string.yes on the negative
		// one. Only the yes button opens the no-ads URL. Both close through mAlertDialog, which
		// still points at this dialog while it is shown.
		mAlertDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.remove_ads_title))
				.setMessage(getString(R.string.remove_ads_message))
				.setPositiveButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mAlertDialog.cancel();
								mAlertDialog = null;
							}
						})
				.setNegativeButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_no_ads)));
								intent.addCategory(Intent.CATEGORY_BROWSABLE);
								startActivity(intent);
								mAlertDialog.cancel();
								mAlertDialog = null;
							}
						}).show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SELECT_PHOTO: {
				// A provider may return no URI, in which case nothing opens.
				Uri selectedImageUri = data.getData();
				if (selectedImageUri != null) {
					startAviary(selectedImageUri);
				}
				break;
			}
			case REQUEST_CODE_NEW_PHOTO: {
				// With EXTRA_OUTPUT set, the photo is read back from the known file rather than
				// from data.
				startAviary(Uri.fromFile(getNewPhotoFile()));
				break;
			}
			case REQUEST_CODE_AVIARY: {
				// The editor returns the edited image's URI in data, and the bitmap is loaded only
				// when extras are present.
				Uri imageUri = data.getData();
				Bundle extra = data.getExtras();
				if (extra != null) {
					Bitmap bitmap = null;
					try {
						bitmap = MediaStore.Images.Media.getBitmap(
								getContentResolver(), imageUri);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(bitmap != null){
						File cacheFile = new File(getCacheDir(), getString(R.string.file_cache_name));
						boolean written = false;
						try{
							FileOutputStream out = new FileOutputStream(cacheFile);
							// PNG is lossless, so the quality of 100 has no effect. A false return
							// leaves written unset, which keeps the next screen closed.
							written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
							out.close();
							// Runs after the stream closes whether or not compress succeeded; an
							// exception earlier in the block skips the delete.
							getContentResolver().delete(imageUri, null, null);
						}catch (Exception e) {
							e.printStackTrace();
						}
						// The bitmap is recycled once written. The next screen reads the image
						// from the cache file path, not from this bitmap, so it opens only when the
						// file was written.
						bitmap.recycle();
						if (written)
							PhotoManipulationActivity.show(this, cacheFile.getAbsolutePath());
					}
				}
				break;
			}
			default: {
				
			}
			}
		}
	}
	
	/**
	 * The camera writes its full-size photo here, under the same name every time.
	 */
	private File getNewPhotoFile() {
		// getExternalCacheDir may return null when external storage is unavailable, and then the
		// name resolves relative to the working directory.
		return new File(getExternalCacheDir(), "new_photo.jpg");
	}

	private void startAviary(Uri uri){
		Intent newIntent = new Intent(this, FeatherActivity.class);
		newIntent.setData(uri);
		// The editor reads its API secret from this extra, filled from a string resource.
		newIntent.putExtra("extra-api-key-secret",
				getString(R.string.key_aviary_secret));
		startActivityForResult(newIntent, REQUEST_CODE_AVIARY);
	}

	public String getPath(Uri uri) {
		String path = null;
		if (uri != null) {
			String[] projection = { MediaStore.Images.Media.DATA };
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			if(cursor != null){
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
			} else {
				// With no cursor, the URI's own path is returned; a null URI yields null.
				path = uri.getPath();
			}
		}
		return path;
	}
}
