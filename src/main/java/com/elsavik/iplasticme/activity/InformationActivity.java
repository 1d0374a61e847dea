/*
 * Shows a static information screen that slides up over its caller and slides back down when
 * closed. Callers open it through show; onCreate inflates the layout and swaps in scaled drawables
 * through helpers inherited from BaseActivity, and the rate button opens a URL taken from a string
 * resource.
 */
package com.elsavik.iplasticme.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.elsavik.warp.R;

public class InformationActivity extends BaseActivity {

	public static void show(Activity context) {
		context.startActivity(new Intent(context, InformationActivity.class));
		// Called after startActivity so that this launch uses the slide-up enter animation, while
		// hold keeps the caller still underneath.
		context.overridePendingTransition(R.anim.slide_up, R.anim.hold);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		resizeImages();
	}

	public void resizeImages() {
		setImageViewIdScaledDrawable(this, R.id.header_bar_image_view,
				R.drawable.header_bar);
		setImageViewIdScaledDrawable(this, R.id.header_bar_line1_image_view,
				R.drawable.header_bar_line);
		setImageViewIdScaledDrawable(this, R.id.header_bar_line2_image_view,
				R.drawable.header_bar_line);
		setButtonIdScaledDrawable(this, R.id.back_button, R.drawable.btn_back);
		setImageViewIdScaledDrawable(this, R.id.icon_image_view, R.drawable.icon);
		setImageViewIdScaledDrawable(this, R.id.information_image_view,
				R.drawable.information);
		setButtonIdScaledDrawable(this, R.id.rate_button, R.drawable.btn_rate);
	}

	// //////////////////////////////////
	// ANDROID EVENTS //
	// //////////////////////////////////

	public void onRateUsClick(View sender) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_rate_us)));
		// BROWSABLE restricts the handlers to activities that accept links opened from a browser.
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		startActivity(intent);
	}

	public void onBackClick(View sender) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// The default back handling also calls finish, so both the back button and the system back
		// key get the slide-down exit.
		overridePendingTransition(R.anim.hold, R.anim.slide_down);
	}
}
