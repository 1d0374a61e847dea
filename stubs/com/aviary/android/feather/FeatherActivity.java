/*
 * Finishes inside onCreate without showing any editor, unlike the Aviary editor, which stays open
 * for the user.
 */
package com.aviary.android.feather;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Stand-in for the photo editor, which can't be had here: it edits nothing. It writes the image
 * at its intent's data Uri as a PNG file in its cache folder and returns that file's Uri, with the
 * source Uri as an extra; RESULT_CANCELED when the image can't be read.
 */
public class FeatherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		try {
			InputStream in = getContentResolver().openInputStream(getIntent().getData());
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null) {
				File file = new File(getCacheDir(), "feather.png");
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file))
						.putExtra("source", getIntent().getData()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}
}
