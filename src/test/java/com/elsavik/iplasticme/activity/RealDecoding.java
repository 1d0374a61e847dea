/*
 * Three Robolectric shadows, each taking over one static framework method for every test once
 * robolectric.properties names it: Media forwards getBitmap to the framework's own body through
 * the Framework reflector, Factory screens decodeFile's path, and Scanner answers scanFile with
 * the file's own Uri.
 */
package com.elsavik.iplasticme.activity;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Robolectric answers MediaStore's getBitmap, and a file that can't be read, with a blank bitmap.
 * These shadows answer as a phone does: getBitmap runs the framework's own code, and a file that
 * can't be read gives null. There is no media provider to scan the camera's output file, so it
 * keeps its own Uri. robolectric.properties names them.
 */
public class RealDecoding {

	@Implements(MediaStore.Images.Media.class)
	public static class Media {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
			// @Direct calls the framework's own method body instead of this shadow, so the call
			// can't come back here and loop.
			return reflector(Framework.class).getBitmap(resolver, uri);
		}
	}

	@Implements(BitmapFactory.class)
	public static class Factory extends ShadowBitmapFactory {
		@Implementation
		protected static Bitmap decodeFile(String pathName) {
			// A null path or an unreadable file gives null before the parent shadow is reached;
			// other paths decode as ShadowBitmapFactory does.
			return pathName != null && new File(pathName).canRead() ? ShadowBitmapFactory.decodeFile(pathName) : null;
		}
	}

	@Implements(MediaStore.class)
	public static class Scanner extends ShadowMediaStore {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			return Uri.fromFile(file);
		}
	}

	@ForType(MediaStore.Images.Media.class)
	interface Framework {
		@Static @Direct
		Bitmap getBitmap(ContentResolver resolver, Uri uri);
	}
}
