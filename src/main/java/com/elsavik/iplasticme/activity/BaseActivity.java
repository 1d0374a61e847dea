/*
 * Decodes drawable resources, scales them by the screen width over ART_WIDTH, and sets them on
 * views looked up by id in an activity. Every setter goes through getScaledImageBitmap; the state
 * setter scales two pictures into a pressed/unpressed pair and also attaches the click listener.
 * Views come from findViewById, so these calls belong after setContentView.
 */
package com.elsavik.iplasticme.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * The screens' pictures are drawn for one screen width and scaled to the real one.
 */
public class BaseActivity extends Activity {

	/**
	 * The screen width, in pixels, that the drawables are drawn for.
	 */
	private final static int ART_WIDTH = 640;

	/**
	 * Keeps the drawable's aspect ratio. On a 320-pixel-wide screen a 400x80 picture gives 200x40.
	 */
	public static Bitmap getScaledImageBitmap(Context context, int drawableId) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
		// Float division, so the factor can exceed 1: a 1080-pixel screen gives 1080 / 640 =
		// 1.6875 and pictures grow.
		float factor = (float) context.getResources().getDisplayMetrics().widthPixels / ART_WIDTH;
		// The int casts truncate: a 3-pixel side at factor 0.5 becomes 1 pixel. The true flag asks
		// for filtered scaling.
		return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * factor),
				(int) (bitmap.getHeight() * factor), true);
	}

	public static void setImageViewIdScaledDrawable(Activity activity, int viewId, int drawableId) {
		ImageView imageView = (ImageView) activity.findViewById(viewId);
		imageView.setImageBitmap(getScaledImageBitmap(activity, drawableId));
	}

	/**
	 * An ImageButton is an ImageView, so it takes its picture the same way.
	 */
	public static void setButtonIdScaledDrawable(Activity activity, int viewId, int drawableId) {
		setImageViewIdScaledDrawable(activity, viewId, drawableId);
	}

	/**
	 * The button shows the on picture while pressed and the off picture otherwise.
	 */
	public static void setButtonIdScaledDrawableState(Activity activity, int viewId, int offId,
			int onId, View.OnClickListener listener) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(
				activity.getResources(), getScaledImageBitmap(activity, onId)));
		// An empty state set matches every state and StateListDrawable takes the first match, so
		// this entry must follow the pressed one.
		states.addState(new int[0], new BitmapDrawable(activity.getResources(),
				getScaledImageBitmap(activity, offId)));
		ImageButton button = (ImageButton) activity.findViewById(viewId);
		button.setImageDrawable(states);
		button.setOnClickListener(listener);
	}
}
