/*
 * Runs the warp screen in Robolectric the way a user would: a PNG photo is written to the app's
 * files folder, its path goes in as the photo_path extra, and touches on the image view drive the
 * tools. Results are read back from the image view's bitmap after idling the main looper, and a
 * tool's selected state from one pixel of its button picture. open replaces the controller and
 * activity fields, and the @After method tears down whichever controller is current.
 */
package com.elsavik.iplasticme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.aviary.android.feather.FeatherActivity;
import com.elsavik.iplasticme.view.CircleView;
import com.elsavik.warp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoManipulationActivityTest {
	/**
	 * The colour at (1,1) of a tool button's picture while that tool is selected.
	 */
	private static final int ON = 0xFFFFB300;
	private ActivityController<PhotoManipulationActivity> controller;
	private PhotoManipulationActivity activity;
	/**
	 * Half the image view's size, set in open; the photo is centred here and most touches aim
	 * here.
	 */
	private int centreX, centreY;

	/** A 256x200 photo, its red growing with x, written as a PNG file. */
	static File photo() throws Exception {
		return photo(WarperTest.gradient(256, 200));
	}

	static File photo(Bitmap bitmap) throws Exception {
		// Always the same name, so a second photo overwrites the first; PNG keeps pixels exact for
		// sameAs.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private void open(Intent intent) {
		// Window focus is delivered after setup, before the view sizes are read.
		controller = Robolectric.buildActivity(PhotoManipulationActivity.class, intent).setup().windowFocusChanged(true);
		activity = controller.get();
		centreX = activity.findViewById(R.id.image_view).getWidth() / 2;
		centreY = activity.findViewById(R.id.image_view).getHeight() / 2;
	}

	private void openPhoto(File photo) {
		open(new Intent().putExtra("photo_path", photo.getAbsolutePath()));
	}

	@After
	public void close() {
		// Null when a test never opened the screen.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	private Bitmap shown() {
		// Idles first, so the bitmap read is the one the last touch led to.
		shadowOf(Looper.getMainLooper()).idle();
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_view)).getDrawable()).getBitmap();
	}

	private int redRightOfCentre() {
		return Color.red(shown().getPixel(centreX + 10, centreY));
	}

	private void touch(int action, int x, int y) {
		activity.findViewById(R.id.image_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private int picture(int buttonId) {
		// Tool buttons hold a plain BitmapDrawable, so this cast holds where a state list would
		// fail.
		return ((BitmapDrawable) ((ImageButton) activity.findViewById(buttonId)).getDrawable()).getBitmap().getPixel(1, 1);
	}

	/** Holds a finger on the centre with the tool of that button, then lets go. */
	private void hold(int buttonId) throws Exception {
		activity.findViewById(buttonId).performClick();
		assertEquals(ON, picture(buttonId));
		touch(MotionEvent.ACTION_DOWN, centreX, centreY);
		// Real-time sleeps: the finger stays down 300 ms, then 200 ms pass before the picture is
		// read.
		Thread.sleep(300);
		touch(MotionEvent.ACTION_UP, centreX, centreY);
		Thread.sleep(200);
	}

	/** Drags the centre 10 pixels to the right with Stretch. */
	private void stretch() {
		activity.findViewById(R.id.stretch_button).performClick();
		touch(MotionEvent.ACTION_DOWN, centreX, centreY);
		touch(MotionEvent.ACTION_MOVE, centreX + 10, centreY);
		touch(MotionEvent.ACTION_UP, centreX + 10, centreY);
	}

	@Test
	public void pickedOrShotPhotoGoesThroughTheEditorToTheWarpScreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.new_photo_button).performClick();
		// the camera writes the photo to EXTRA_OUTPUT and returns no data
		Intent camera = shadowOf(main).getNextStartedActivity();
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A camera result has no data Intent, so the editor's data must be the EXTRA_OUTPUT Uri
		// MainActivity chose.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		Intent shot = shadowOf(main).getNextStartedActivity();
		assertEquals(FeatherActivity.class.getName(), shot.getComponent().getClassName());
		assertEquals(output, shot.getData());

		main.findViewById(R.id.select_photo_button).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
		Intent editor = shadowOf(main).getNextStartedActivity();
		assertEquals("aviary-secret", editor.getStringExtra("extra-api-key-secret"));

		// The editor finishes inside setup, leaving its result code and Intent on its shadow to
		// hand back to MainActivity.
		FeatherActivity feather = Robolectric.buildActivity(FeatherActivity.class, editor).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(feather).getResultCode());
		shadowOf(main).receiveResult(editor, Activity.RESULT_OK, shadowOf(feather).getResultIntent());
		Intent warp = shadowOf(main).getNextStartedActivity();
		String path = warp.getStringExtra("photo_path");
		// The warp screen gets a file named by the file_cache_name string holding exactly the
		// original pixels.
		assertEquals(main.getString(R.string.file_cache_name), new File(path).getName());
		assertTrue(BitmapFactory.decodeFile(path).sameAs(WarperTest.gradient(256, 200)));
		assertEquals(PhotoManipulationActivity.class.getName(), warp.getComponent().getClassName());
	}

	@Test
	public void closingWhileHoldingLeavesTheNextScreensWarperAlone() throws Exception {
		openPhoto(photo());
		activity.findViewById(R.id.expand_button).performClick();
		touch(MotionEvent.ACTION_DOWN, centreX + 20, centreY);
		// Ends the first screen with the expand press still down; the @After method later closes
		// the second one.
		close();
		// a held press left ticking would warp the next screen's stroke from its own point
		openPhoto(photo());
		// A stretch press held 200 ms, then a zero-length drag, must leave the opened photo
		// untouched.
		Bitmap before = shown();
		activity.findViewById(R.id.stretch_button).performClick();
		touch(MotionEvent.ACTION_DOWN, centreX, centreY);
		Thread.sleep(200);
		touch(MotionEvent.ACTION_UP, centreX, centreY);
		touch(MotionEvent.ACTION_DOWN, centreX, centreY);
		touch(MotionEvent.ACTION_MOVE, centreX, centreY);
		assertTrue(shown().sameAs(before));
	}

	@Test
	public void openedPhotoIsCentredOnAViewSizedBitmap() throws Exception {
		openPhoto(photo());
		View circle = activity.findViewById(R.id.circle_view);
		Bitmap bitmap = shown();
		assertEquals(circle.getWidth(), bitmap.getWidth());
		assertEquals(circle.getHeight(), bitmap.getHeight());
		// The photo is drawn at its own size, centred: the view's centre shows photo pixel
		// (128,100), and 128 pixels left shows its column 0.
		assertEquals(Color.rgb(128, 0, 100), bitmap.getPixel(centreX, centreY));
		assertEquals(Color.rgb(0, 0, 100), bitmap.getPixel(centreX - 128, centreY));
	}

	@Test
	public void largePhotoIsScaledDownToFit() throws Exception {
		Bitmap white = Bitmap.createBitmap(1000, 400, Bitmap.Config.ARGB_8888);
		white.eraseColor(Color.WHITE);
		openPhoto(photo(white));
		// scaled to the view's width, keeping its aspect
		int height = 400 * activity.findViewById(R.id.image_view).getWidth() / 1000;
		// One row inside that edge is white, two rows outside is not, leaving slack for rounding.
		assertEquals(Color.WHITE, shown().getPixel(0, centreY - height / 2 + 1));
		assertNotEquals(Color.WHITE, shown().getPixel(0, centreY - height / 2 - 2));
	}

	@Test
	public void expandBulgesTheCentre() throws Exception {
		openPhoto(photo());
		// Red equals the photo column here, so this reads which column is shown 10 pixels right of
		// centre.
		int before = redRightOfCentre();
		hold(R.id.expand_button);
		// A lower red means a column nearer the centre is shown there: the middle was magnified.
		assertTrue(redRightOfCentre() < before);
	}

	@Test
	public void shrinkPinchesTheCentre() throws Exception {
		openPhoto(photo());
		int before = redRightOfCentre();
		hold(R.id.shrink_button);
		// A higher red means a column farther out was pulled in.
		assertTrue(redRightOfCentre() > before);
		// Expand was never chosen, so its button must not show the selected colour.
		assertNotEquals(ON, picture(R.id.expand_button));
	}

	@Test
	public void stretchFollowsTheFingerUpToTwiceTheRadius() throws Exception {
		openPhoto(photo());
		activity.findViewById(R.id.stretch_button).performClick();
		touch(MotionEvent.ACTION_DOWN, centreX, centreY);
		touch(MotionEvent.ACTION_MOVE, centreX + 10, centreY);
		Bitmap moved = shown();
		// The centre shows photo column 118, 10 left of its own 128, so the picture followed the
		// finger.
		assertEquals(128 - 10, Color.red(moved.getPixel(centreX, centreY)));
		int radius = ((CircleView) activity.findViewById(R.id.circle_view)).getRadius();
		// A move more than twice the radius from the start, 121 pixels for a radius of 60, is
		// ignored: the very same bitmap object stays shown.
		touch(MotionEvent.ACTION_MOVE, centreX + 2 * radius + 1, centreY);
		assertSame(moved, shown());
		touch(MotionEvent.ACTION_UP, centreX + 2 * radius + 1, centreY);
	}

	@Test
	public void circleViewTakesItsXmlRadiusAndWrapsItsHeightToTheDiameter() {
		// Inflated without a parent and never shown, so only the layout's attributes have been
		// applied.
		View layout = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_photo_manipulation, null);
		CircleView circle = layout.findViewById(R.id.circle_view);
		assertEquals(60, circle.getRadius());
		// With AT_MOST 300 both ways, the width takes all 300 and the height wraps to the
		// diameter, 2 × 60 = 120.
		circle.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
		assertEquals(300, circle.getMeasuredWidth());
		assertEquals(120, circle.getMeasuredHeight());
	}

	@Test
	public void seekBarSetsAndShowsTheBrush() throws Exception {
		openPhoto(photo());
		SeekBar seekBar = activity.findViewById(R.id.seek_bar);
		CircleView circle = activity.findViewById(R.id.circle_view);
		long now = SystemClock.uptimeMillis();
		// A down touch at the bar's right end moves its progress to the maximum and shows the
		// brush circle.
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, seekBar.getWidth() - 1, seekBar.getHeight() / 2f, 0));
		assertEquals(View.VISIBLE, circle.getVisibility());
		assertEquals(seekBar.getMax(), seekBar.getProgress());
		// The radius is (progress + 20) × 2, so a maximum of 40 would give 120.
		assertEquals((seekBar.getMax() + 20) * 2, circle.getRadius());
	}

	@Test
	public void cancelRestoresThePhotoAndPreviewHidesBarsUntilTouchEnds() throws Exception {
		openPhoto(photo());
		Bitmap original = shown();
		stretch();
		// Cancel restores the photo as opened and deselects Stretch, so the drag after it changes
		// nothing.
		activity.findViewById(R.id.cancel_button).performClick();
		assertTrue(original.sameAs(shown()));
		assertNotEquals(ON, picture(R.id.stretch_button));
		touch(MotionEvent.ACTION_DOWN, centreX, centreY);
		touch(MotionEvent.ACTION_MOVE, centreX + 10, centreY);
		assertTrue(original.sameAs(shown()));

		// Preview hides header and footer as INVISIBLE, so they keep their space, until a touch on
		// the image ends.
		activity.findViewById(R.id.preview_button).performClick();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.header_layout).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.footer_layout).getVisibility());
		touch(MotionEvent.ACTION_DOWN, centreX, centreY);
		touch(MotionEvent.ACTION_UP, centreX, centreY);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.header_layout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.footer_layout).getVisibility());
	}

	private File album(String name) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Warp/" + name);
	}

	private void menu(int itemId) {
		activity.findViewById(R.id.save_button).performClick();
		// clickMenuItem must report the item as handled.
		assertTrue(shadowOf(activity).clickMenuItem(itemId));
	}

	@Test
	public void saveWritesWhatIsShownUnderTheNextFreeNumber() throws Exception {
		openPhoto(photo());
		stretch();
		menu(R.id.save_to_album);
		// The first save is Warp1.png, holding the stretched picture shown.
		assertTrue(BitmapFactory.decodeFile(album("Warp1.png").getPath()).sameAs(shown()));
		assertEquals(activity.getString(R.string.menu_save_to_album_success_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// Cancel restores the photo, so Warp2.png holds the unwarped picture: a new number, not an
		// overwrite.
		activity.findViewById(R.id.cancel_button).performClick();
		menu(R.id.save_to_album);
		assertTrue(BitmapFactory.decodeFile(album("Warp2.png").getPath()).sameAs(shown()));
	}

	@Test
	public void saveWithoutAPhotoFails() {
		// No photo_path extra, so there is no photo and saving reports failure.
		open(new Intent());
		menu(R.id.save_to_album);
		assertEquals(activity.getString(R.string.menu_save_to_album_failed_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void shareSendsTheImageByEmail() throws Exception {
		openPhoto(photo());
		menu(R.id.share_via_email);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(activity.getString(R.string.pick_email_message), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("text/html", email.getType());
		assertEquals(activity.getString(R.string.email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
		Spanned body = (Spanned) email.getCharSequenceExtra(Intent.EXTRA_TEXT);
		assertTrue(body.toString().contains(activity.getString(R.string.email_body)));
		assertEquals(activity.getString(R.string.email_body_link), body.getSpans(0, body.length(), URLSpan.class)[0].getURL());
		// The attachment is written into the album under the file_cache_name string and passed as
		// a file Uri; the HTML body's one link span must point at email_body_link.
		File file = album(activity.getString(R.string.file_cache_name));
		assertEquals(Uri.fromFile(file), email.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(BitmapFactory.decodeFile(file.getPath()).sameAs(shown()));
	}

	@Test
	public void backAsksFirstNoStaysYesLeaves() throws Exception {
		openPhoto(photo());
		activity.findViewById(R.id.back_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button keeps the screen; the looper is idled so the dismissal runs.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		// The negative button is the one that leaves.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
