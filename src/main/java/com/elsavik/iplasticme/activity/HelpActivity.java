/*
 * Shows the help screen: show starts it from a caller with a slide-up entry, onCreate lays out its
 * scaled pictures, and finish slides it back down.
 */
package com.elsavik.iplasticme.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elsavik.warp.R;

public class HelpActivity extends BaseActivity {

	public static void show(Activity context) {
		context.startActivity(new Intent(context, HelpActivity.class));
		// Applied to the caller right after startActivity, so these animations belong to that
		// launch.
		context.overridePendingTransition(R.anim.slide_up, R.anim.hold);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		setImageViewIdScaledDrawable(this, R.id.header_bar_image_view, R.drawable.header_bar);
		setImageViewIdScaledDrawable(this, R.id.header_bar_line1_image_view,
				R.drawable.header_bar_line);
		setImageViewIdScaledDrawable(this, R.id.header_bar_line2_image_view,
				R.drawable.header_bar_line);
		setButtonIdScaledDrawable(this, R.id.back_button, R.drawable.btn_back);
		setImageViewIdScaledDrawable(this, R.id.help_image_view, R.drawable.help);
	}

	public void onBackClick(View sender) {
		finish();
	}

	/**
	 * Every exit, the back button or the system back, slides the screen down.
	 */
	@Override
	public void finish() {
		super.finish();
		// Must follow super.finish() for the closing animations to take effect.
		overridePendingTransition(R.anim.hold, R.anim.slide_down);
	}
}
