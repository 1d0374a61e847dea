/*
 * Lets the user deform a photo by touch with three tools: grow, shrink and drag-stretch. The pixel
 * work is done by native methods from the ndk1 library. On the first window focus the photo is
 * fitted and centred into a transparent bitmap the size of the circle view and handed to
 * createWarper. Touches then drive beginWarp, updateWarp and endWarp: stretch updates on each
 * finger move, while grow and shrink repeat updateWarp on a 70 ms timer whose results reach the
 * ImageView through mHandler on the main thread. The latest result is kept in mWarpedBitmap, which
 * saving and email sharing write out as PNG, falling back to a fresh load of the original.
 */
package com.elsavik.iplasticme.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.elsavik.iplasticme.view.CircleView;
import com.elsavik.warp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PhotoManipulationActivity extends BaseActivity {
	/**
	 * Intent extra under which show passes the photo path to onCreate; the value may be a file
	 * path or a content URI string, see getOriginalBitmap.
	 */
	private static final String KEY_PHOTO_PATH = "photo_path";

	/**
	 * Warper type codes passed to beginWarp as its last argument. With WARPER_NO selected, touches
	 * on the image only hide the circle on release.
	 */
	private static final int WARPER_TRANSLATE = 0;
	private static final int WARPER_GROW = 1;
	private static final int WARPER_SHRINK = 2;
	private static final int WARPER_NO = 3;

	private String mPhotoPath;
	private ImageButton mExpandButton;
	private ImageButton mShrinkButton;
	private ImageButton mStretchButton;
	private SeekBar mSeekBar;
	private ImageView mImageView;
	private int mCurrentWarperType;
	/**
	 * Drives the repeating grow/shrink warp, and is replaced by one-shot timers for the final step
	 * and the cool-down.
	 */
	private Timer mTimer;
	/**
	 * Gate for startFlash. It is cleared when a grow/shrink press starts and set again 200 ms
	 * after that press's last warp step, or by a tool or cancel click, so a press during the
	 * cool-down is ignored.
	 */
	private boolean mIsFlashReady;
	/**
	 * True while FlashTask should keep warping; it is read on the timer thread.
	 */
	private boolean mFlashIsOn;
	/**
	 * Touch-down point, fixed for the whole press: grow and shrink warp at it, and stretch
	 * measures its drag distance from it.
	 */
	private int mEventX;
	private int mEventY;
	private int mXOffset = 0;
	private int mYOffset = 0;
	/**
	 * Latest native warp result; null before the first warp and after cancel, in which case saving
	 * and sharing reload the original.
	 */
	private Bitmap mWarpedBitmap;
	/**
	 * Makes the image load happen only once, on the first window focus, when the circle view has
	 * its laid-out size.
	 */
	private boolean mImageIsSet;
	/**
	 * Preview hides header, footer and circle, and the next touch release leaves preview instead
	 * of ending a warp.
	 */
	private boolean mInPreviewMode;
	private BitmapDrawable mExpandOnDrawable;
	private BitmapDrawable mExpandOffDrawable;
	private BitmapDrawable mShrinkOnDrawable;
	private BitmapDrawable mShrinkOffDrawable;
	private BitmapDrawable mStretchOnDrawable;
	private BitmapDrawable mStretchOffDrawable;
	private Dialog mAlertDialog;
	private CircleView mCircleView;
	/**
	 * Circle centre in view coordinates; updateCircleView turns it into the circle's top-left
	 * corner.
	 */
	private int mCircleCurrentX;
	private int mCircleCurrentY;

	static {
		// Runs once when the class is initialised, so the native warp methods at the end of the
		// class are bound before any call.
		System.loadLibrary("ndk1");
	}

	public static void show(Context context, String photoPath) {
		Intent intent = new Intent(context, PhotoManipulationActivity.class);
		intent.putExtra(KEY_PHOTO_PATH, photoPath);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageIsSet = false;
		mInPreviewMode = false;
		mIsFlashReady = true;
		mFlashIsOn = false;

		// These memory figures are only logged; nothing else reads them.
		Runtime rt = Runtime.getRuntime();
		long maxMemory = rt.maxMemory();
		Log.v("TEST", "maxMemory:" + Long.toString(maxMemory));
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass();
		Log.v("TEST", "memoryClass:" + Integer.toString(memoryClass));

		setContentView(R.layout.activity_photo_manipulation);
		mCurrentWarperType = WARPER_NO;
		// Without the extra, mPhotoPath stays null and setImage loads nothing.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mPhotoPath = extras.getString(KEY_PHOTO_PATH);
		}
		mExpandButton = (ImageButton) findViewById(R.id.expand_button);
		mShrinkButton = (ImageButton) findViewById(R.id.shrink_button);
		mStretchButton = (ImageButton) findViewById(R.id.stretch_button);
		mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Shows the circle while the slider is dragged so the new radius is visible;
				// onStopTrackingTouch does not hide it again.
				mCircleView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				updateCircleView();
			}
		});
		mImageView = (ImageView) findViewById(R.id.image_view);
		mImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int eventX = (int) event.getX();
				int eventY = (int) event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Grow and shrink start the timed warp at this point; stretch begins a single
					// warp here and follows the finger in ACTION_MOVE.
					if (mCurrentWarperType != WARPER_NO && !mInPreviewMode) {
						mEventX = eventX;
						mEventY = eventY;
						mCircleCurrentX = eventX;
						mCircleCurrentY = eventY;
						updateCircleView();
						mCircleView.setVisibility(View.VISIBLE);
						Log.i("TEST", "RADIUS  " + mCircleView.getRadius());
						if (mCurrentWarperType != WARPER_TRANSLATE)
							startFlash();
						else
							beginWarp(eventX, eventY, mCircleView.getRadius(),
									mCurrentWarperType);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (mCurrentWarperType != WARPER_NO && !mInPreviewMode) {
						if (mCurrentWarperType == WARPER_TRANSLATE) {
							mCircleCurrentX = eventX;
							mCircleCurrentY = eventY;
							updateCircleView();
							// Example: with radius 80 the limit is 160, so a finger 170 px from
							// the touch-down point skips the update and the image keeps the last
							// stretch.
							double distance = getDistance(mEventX, mEventY,
									eventX, eventY);
							// stop stretching once the finger leaves twice the circle radius
							if (distance > 2 * mCircleView.getRadius())
								break;
							// For stretch, updateWarp runs on the UI thread and its result is
							// shown at once; a null result leaves the previous image in place.
							final Bitmap bitmap = updateWarp(eventX, eventY);
							if (bitmap != null) {
								mWarpedBitmap = bitmap;
								mImageView.setImageBitmap(mWarpedBitmap);
							}
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					// A release always hides the circle, even in preview mode or with no tool
					// selected.
					mCircleView.setVisibility(View.INVISIBLE);
					// The release that ends preview does nothing else, so a touch in preview never
					// ends a warp.
					if (mInPreviewMode) {
						mInPreviewMode = false;
						findViewById(R.id.header_layout).setVisibility(
								View.VISIBLE);
						findViewById(R.id.footer_layout).setVisibility(
								View.VISIBLE);
					} else {
						if (mCurrentWarperType != WARPER_NO) {
							// Grow and shrink end through stopFlash, which runs a last update and
							// endWarp on the timer thread; stretch ends its warp here directly.
							if (mCurrentWarperType != WARPER_TRANSLATE)
								stopFlash();
							else
								endWarp();
						}
					}
					break;
				}
				return true;
			}
		});
		mCircleView = (CircleView) findViewById(R.id.circle_view);
		mCircleView.setVisibility(View.INVISIBLE);

		// Must run after setContentView and after the buttons and seek bar are found, since it
		// looks views up by id and sets the tool buttons and the slider thumb.
		resizeImages();
	}

	/**
	 * Replaces the header, footer, button and slider images with scaled versions, and keeps an
	 * on/off pair for each of the three tool buttons so clicks can swap them without rescaling.
	 */
	public void resizeImages() {
		setImageViewIdScaledDrawable(this, R.id.header_bar_image_view,
				R.drawable.header_bar);
		setImageViewIdScaledDrawable(this, R.id.header_bar_line1_image_view,
				R.drawable.header_bar_line);
		setImageViewIdScaledDrawable(this, R.id.header_bar_line2_image_view,
				R.drawable.header_bar_line);
		setButtonIdScaledDrawable(this, R.id.back_button, R.drawable.btn_back);
		setButtonIdScaledDrawable(this, R.id.save_button, R.drawable.btn_save);
		setImageViewIdScaledDrawable(this, R.id.footer_bar_image_view,
				R.drawable.footer_bar);
		setImageViewIdScaledDrawable(this, R.id.footer_bar_line1_image_view,
				R.drawable.footer_bar_line);
		setImageViewIdScaledDrawable(this, R.id.footer_bar_line2_image_view,
				R.drawable.footer_bar_line);
		setButtonIdScaledDrawable(this, R.id.cancel_button,
				R.drawable.btn_cancel);
		setButtonIdScaledDrawable(this, R.id.preview_button,
				R.drawable.btn_preview);

		mExpandOnDrawable = new BitmapDrawable(getResources(),
				getScaledImageBitmap(this, R.drawable.btn_expand_on));
		mExpandOffDrawable = new BitmapDrawable(getResources(),
				getScaledImageBitmap(this, R.drawable.btn_expand_off));
		mShrinkOnDrawable = new BitmapDrawable(getResources(),
				getScaledImageBitmap(this, R.drawable.btn_shrink_on));
		mShrinkOffDrawable = new BitmapDrawable(getResources(),
				getScaledImageBitmap(this, R.drawable.btn_shrink_off));
		mStretchOnDrawable = new BitmapDrawable(getResources(),
				getScaledImageBitmap(this, R.drawable.btn_stretch_on));
		mStretchOffDrawable = new BitmapDrawable(getResources(),
				getScaledImageBitmap(this, R.drawable.btn_stretch_off));

		// All tools start off, matching mCurrentWarperType being WARPER_NO.
		mExpandButton.setImageDrawable(mExpandOffDrawable);
		mShrinkButton.setImageDrawable(mShrinkOffDrawable);
		mStretchButton.setImageDrawable(mStretchOffDrawable);

		mSeekBar.setThumb(new BitmapDrawable(getResources(),
				getScaledImageBitmap(this, R.drawable.slider_thumb)));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus can change many times; the flag limits loading to the first time, when the view
		// sizes read below are no longer zero.
		if (!mImageIsSet) {
			mImageIsSet = true;
			mCircleCurrentX = mCircleView.getWidth() / 2;
			mCircleCurrentY = mCircleView.getHeight() / 2;
			updateCircleView();
			setImage();
		}
	}

	private void setImage() {
		if (mPhotoPath == null || mPhotoPath.equals(""))
			return;

		// A null result from getOriginalBitmap means decoding failed; no warper is created and the
		// view is left unchanged.
		Bitmap originalBitmap = getOriginalBitmap();
		if (originalBitmap != null) {
			createWarper(originalBitmap);
			mImageView.setImageBitmap(originalBitmap);
		}
	}

	/**
	 * Decodes the photo, scales it down to fit the circle view while keeping its aspect ratio,
	 * then centres it on a transparent bitmap exactly the view's size. Returns null if both decode
	 * routes fail.
	 */
	private Bitmap getOriginalBitmap() {
		int viewHeight = mCircleView.getHeight();
		int viewWidth = mCircleView.getWidth();
		Bitmap bitmapOriginal = null;
		try {
			// Tries the string as a file path first; if that yields null, it is parsed as a URI
			// and read through MediaStore. Exceptions are logged and leave null.
			bitmapOriginal = BitmapFactory.decodeFile(mPhotoPath);
			if (bitmapOriginal == null) {
				bitmapOriginal = MediaStore.Images.Media
						.getBitmap(getContentResolver(),
								Uri.parse(mPhotoPath));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (bitmapOriginal != null) {

			int width = bitmapOriginal.getWidth();
			int height = bitmapOriginal.getHeight();
			// Only images larger than the view are scaled; smaller ones are centred at their own
			// size, never enlarged.
			if (width > viewWidth || height > viewHeight) {
				// Fits the longer side first, then rescales if the other side still overflows.
				// Example: 2000x1000 into an 800x300 view gives factor 0.4 and 800x400; 400 > 300,
				// so factor 0.75 gives 600x300.
				if (width >= height) {
					float factor = (float) viewWidth / (float) width;
					int tempWidth = (int) (width * factor);
					int tempHeight = (int) (height * factor);
					if (tempHeight > viewHeight) {
						factor = (float) viewHeight / (float) tempHeight;
						width = (int) (tempWidth * factor);
						height = (int) (tempHeight * factor);
					} else {
						width = tempWidth;
						height = tempHeight;
					}
				} else {
					float factor = (float) viewHeight / (float) height;
					int tempWidth = (int) (width * factor);
					int tempHeight = (int) (height * factor);
					if (tempWidth > viewWidth) {
						factor = (float) viewWidth / (float) tempWidth;
						width = (int) (tempWidth * factor);
						height = (int) (tempHeight * factor);
					} else {
						width = tempWidth;
						height = tempHeight;
					}
				}
				bitmapOriginal = Bitmap.createScaledBitmap(bitmapOriginal,
						width, height, true);
			}

			// The composed bitmap is always view-sized; CLEAR erases it to fully transparent
			// pixels so the area around the photo stays empty.
			Bitmap transBitmap = Bitmap.createBitmap(viewWidth,
					viewHeight, Bitmap.Config.ARGB_8888);
			Canvas transCanvas = new Canvas(transBitmap);
			Paint transPainter = new Paint();
			transPainter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			transCanvas.drawRect(0, 0, viewWidth, viewHeight,
					transPainter);
			// Integer halves centre the image: with the 600x300 example in an 800x300 view it is
			// drawn at x=100, y=0.
			transCanvas.drawBitmap(bitmapOriginal, viewWidth / 2
					- bitmapOriginal.getWidth() / 2, viewHeight / 2
					- bitmapOriginal.getHeight() / 2, null);
			// The source is recycled and only the composed copy is returned.
			bitmapOriginal.recycle();
			bitmapOriginal = transBitmap;
		}
		return bitmapOriginal;
	}

	@Override
	public void onLowMemory() {
		Log.i("TEST", " LOW MEMORY");
		super.onLowMemory();
	}

	private void updateCircleView() {
		// Radius is twice the slider progress plus 40: progress 0 gives 40 px and progress 30
		// gives 100 px. The position is the top-left corner, the centre minus the radius on both
		// axes.
		mCircleView.setRadius((mSeekBar.getProgress() + 20) * 2);
		mCircleView.setPosition(mCircleCurrentX - mCircleView.getRadius(),
				mCircleCurrentY - mCircleView.getRadius());
		mCircleView.invalidate();
	}

	/**
	 * Begins a grow or shrink warp at the touch-down point and runs FlashTask at once and then
	 * every 70 ms. It is ignored while mIsFlashReady is false, that is during a press or its
	 * cool-down.
	 */
	public void startFlash() {
		if (mIsFlashReady) {
			mIsFlashReady = false;
			beginWarp(mEventX, mEventY, mCircleView.getRadius(),
					mCurrentWarperType);
			Log.i("TEST", "START FLASH");
			if (mFlashIsOn)
				stopFlash();
			mFlashIsOn = true;
			if (mTimer != null)
				mTimer.cancel();
			// Any previous timer is cancelled first, so only one repeating task runs.
			mTimer = new Timer();
			mTimer.scheduleAtFixedRate(new FlashTask(), 0, 70);
		}
	}

	/**
	 * Stops the repeating warp and schedules FlashEndTask 70 ms later on a fresh timer, since a
	 * cancelled java.util.Timer throws if given new tasks. It does nothing when no flash is on, so
	 * releasing a press that was blocked by the cool-down has no effect.
	 */
	public void stopFlash() {
		if (mFlashIsOn) {
			Log.i("TEST", "STOP FLASH");
			mFlashIsOn = false;
			if (mTimer != null) {
				mTimer.cancel();
				mTimer.purge();
			}
			mTimer = new Timer();
			mTimer.schedule(new FlashEndTask(), 70);
		}
	}

	/**
	 * Each tool button selects its warper type, swaps the button images, shows the circle and
	 * resets both flash flags, so the next press can start at once even during a cool-down.
	 */
	public void onExpandClick(View sender) {
		mCurrentWarperType = WARPER_GROW;
		mExpandButton.setImageDrawable(mExpandOnDrawable);
		mShrinkButton.setImageDrawable(mShrinkOffDrawable);
		mStretchButton.setImageDrawable(mStretchOffDrawable);
		mCircleView.setVisibility(View.VISIBLE);
		mIsFlashReady = true;
		mFlashIsOn = false;
	}

	public void onShrinkClick(View sender) {
		mCurrentWarperType = WARPER_SHRINK;
		mExpandButton.setImageDrawable(mExpandOffDrawable);
		mShrinkButton.setImageDrawable(mShrinkOnDrawable);
		mStretchButton.setImageDrawable(mStretchOffDrawable);
		mCircleView.setVisibility(View.VISIBLE);
		mIsFlashReady = true;
		mFlashIsOn = false;
	}

	public void onStretchClick(View sender) {
		mCurrentWarperType = WARPER_TRANSLATE;
		mExpandButton.setImageDrawable(mExpandOffDrawable);
		mShrinkButton.setImageDrawable(mShrinkOffDrawable);
		mStretchButton.setImageDrawable(mStretchOnDrawable);
		mCircleView.setVisibility(View.VISIBLE);
		mIsFlashReady = true;
		mFlashIsOn = false;
	}

	/**
	 * Routes the header back button through the same confirmation as the system back key.
	 */
	public void onBackClick(View sender) {
		onBackPressed();
	}

	/**
	 * Replaces any open dialog. The positive button carries the "no" string and only closes; the
	 * negative button carries "yes" and finishes the activity.
	 */
	private void showConfirmationDialog() {
		if (mAlertDialog != null) {
			mAlertDialog.cancel();
			mAlertDialog = null;
		}
		mAlertDialog = new AlertDialog.Builder(this)
				.setMessage(
						"\n" + getString(R.string.back_confirmation_dialog_message) + "\n")
				.setPositiveButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Clearing the field keeps later dialog calls from cancelling a
								// dialog that is already gone.
								mAlertDialog.cancel();
								mAlertDialog = null;
							}
						})
				.setNegativeButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
								mAlertDialog.cancel();
								mAlertDialog = null;
							}
						})
				.setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	@Override
	public void onBackPressed() {
		showConfirmationDialog();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void onCancelClick(View sender) {
		mCurrentWarperType = WARPER_NO;
		// Reloads the photo from mPhotoPath and passes it to createWarper again. The warped image
		// is dropped, so Save and Share take the original that is shown again.
		mWarpedBitmap = null;
		setImage();
		mExpandButton.setImageDrawable(mExpandOffDrawable);
		mShrinkButton.setImageDrawable(mShrinkOffDrawable);
		mStretchButton.setImageDrawable(mStretchOffDrawable);
		mIsFlashReady = true;
		mFlashIsOn = false;
	}

	/**
	 * The next touch release on the image restores header and footer, see ACTION_UP.
	 */
	public void onPreviewClick(View sender) {
		mInPreviewMode = true;
		findViewById(R.id.header_layout).setVisibility(View.INVISIBLE);
		findViewById(R.id.footer_layout).setVisibility(View.INVISIBLE);
		mCircleView.setVisibility(View.INVISIBLE);
	}

	public void onSaveClick(View sender) {
		// The menu items are handled in onOptionsItemSelected.
		openOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_photo_manipulation, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case R.id.save_to_album:
			saveToAlbum();
			break;
		case R.id.share_via_email:
			shareViaEmail();
			break;
		default:
			// Items not listed here go to the superclass, whose result is returned as handled.
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * Writes the current image as PNG to a folder named by R.string.dir_name under the public
	 * Pictures directory, using the first free name dirName1.png, dirName2.png and so on. It asks
	 * the media scanner to index the file and reports success or failure in a dialog.
	 */
	private void saveToAlbum() {
		String dirName = getString(R.string.dir_name);
		File picture = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).getAbsolutePath(), dirName);
		if (!picture.exists()) {
			picture.mkdirs();
		}
		boolean success = false;
		int count = 1;
		File file;
		// find the first free file name
		while (true) {
			file = new File(picture, dirName + count + ".png");
			if (file.exists()) {
				count++;
				continue;
			}
			break;
		}
		try {
			Bitmap bitmap;
			// Without a warp result the original is reloaded at view size and recycled after
			// writing; mWarpedBitmap is still on screen and is not recycled.
			if (mWarpedBitmap != null)
				bitmap = mWarpedBitmap;
			else
				bitmap = getOriginalBitmap();
			FileOutputStream out = new FileOutputStream(file);
			try {
				// compress returns false when it cannot write; the exception sends that case to
				// the failure dialog. A null bitmap from getOriginalBitmap throws here and is
				// reported the same way.
				if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
					throw new IOException("not written: " + file);
			} finally {
				out.close();
			}
			if (mWarpedBitmap == null)
				bitmap.recycle();
			// The callback does nothing; the scan only makes the file visible to gallery apps.
			MediaScannerConnection.scanFile(this, new String[] { file
					.toString() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
						}
					});
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (success)
			showDialog(getString(R.string.menu_save_to_album_success_title),
					getString(R.string.menu_save_to_album_success_message));
		else
			showDialog(getString(R.string.menu_save_to_album_failed_title),
					getString(R.string.menu_save_to_album_failed_message));
	}

	/**
	 * Shows a single titled message with an OK button, first closing any dialog already open.
	 */
	private void showDialog(String title, String message) {
		if (mAlertDialog != null) {
			mAlertDialog.cancel();
			mAlertDialog = null;
		}
		mAlertDialog = new AlertDialog.Builder(this).setTitle(title)
				.setMessage(message)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mAlertDialog.cancel();
						mAlertDialog = null;
					}
				}).show();

	}

	/**
	 * Builds a send intent with an HTML body link, writes the current image as PNG to a fixed
	 * cache file name in the same Pictures folder, overwriting it on each share, and opens a
	 * chooser.
	 */
	private void shareViaEmail() {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		// set the subject of the email
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.email_subject));

		String text = getString(R.string.email_body);
		String link = getString(R.string.email_body_link);
		// The body is one anchor whose link and visible text both come from string resources.
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html
				.fromHtml("<HTML>" + "<BR/>" + " <a href=" + link + ">" + text
						+ "</a></HTML>"));
		File picture = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).getAbsolutePath(),
				getString(R.string.dir_name));
		if (!picture.exists()) {
			picture.mkdirs();
		}
		File file = new File(picture, getString(R.string.file_cache_name));
		Bitmap bitmap;
		if (mWarpedBitmap != null)
			bitmap = mWarpedBitmap;
		else
			bitmap = getOriginalBitmap();
		boolean written = false;
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Same recycle rule as saveToAlbum; the null check is needed because no exception guards
		// this path.
		if (mWarpedBitmap == null && bitmap != null)
			bitmap.recycle();
		// attach the written image to the email; a failed write sends nothing
		if (written && file.exists() && file.canRead()) {
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

			startActivity(Intent.createChooser(emailIntent,
					getString(R.string.pick_email_message)));
		}
	}

	/**
	 * Runs on the timer's thread every 70 ms while the flash is on. It warps again at the fixed
	 * touch-down point, stores the result and posts a message so mHandler updates the ImageView on
	 * the main thread, since views may only be touched there.
	 */
	class FlashTask extends TimerTask {
		public void run() {
			if (mFlashIsOn) {
				final Bitmap bitmap = updateWarp(mEventX, mEventY);
				if (bitmap != null) {
					mWarpedBitmap = bitmap;
					mHandler.sendEmptyMessage(0);
				}
			}
		}
	}

	/**
	 * One-shot task 70 ms after release: it runs a last update, ends the native warp and then
	 * starts a 200 ms cool-down on a fresh timer, replacing mTimer from the timer thread.
	 */
	class FlashEndTask extends TimerTask {
		public void run() {
			final Bitmap bitmap = updateWarp(mEventX, mEventY);
			if (bitmap != null) {
				mWarpedBitmap = bitmap;
				mHandler.sendEmptyMessage(0);
			}
			endWarp();
			if (mTimer != null) {
				mTimer.cancel();
				mTimer.purge();
			}
			mTimer = new Timer();
			mTimer.schedule(new FlashDelayEndTask(), 200);
		}
	}

	/**
	 * Re-enables startFlash once the cool-down has passed.
	 */
	class FlashDelayEndTask extends TimerTask {
		public void run() {
			mIsFlashReady = true;
		}
	}

	/**
	 * Created on the main thread when the activity is constructed. Every message, whatever its
	 * code, shows the current mWarpedBitmap; returning false lets the Handler also call its own
	 * handleMessage.
	 */
	final Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			mImageView.setImageBitmap(mWarpedBitmap);
			return false;
		}
	});

	@Override
	protected void onDestroy() {
		// Stops the timer's warp ticks, then frees the native warper before the activity goes away.
		if (mTimer != null)
			mTimer.cancel();
		releaseWarper();
		if (mAlertDialog != null) {
			mAlertDialog.cancel();
			mAlertDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Euclidean distance with the squares computed in float; for example (0,0) to (30,40) gives
	 * 50.
	 */
	private double getDistance(int x1, int y1, int x2, int y2) {
		return Math.sqrt((float) (x1 - x2) * (x1 - x2) + (float) (y1 - y2) * (y1 - y2));
	}

	private void printDump() {
		String path = new File(Environment.getExternalStorageDirectory(),
				"MemoryLeaker.dalvik-hprof").getAbsolutePath();
		try {
			Debug.dumpHprofData(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Native warp interface: createWarper takes the view-sized photo, beginWarp starts a warp with
	 * centre, radius and type, updateWarp yields the next image for a point, endWarp finishes the
	 * warp and releaseWarper frees the state. Callers treat a null updateWarp result as nothing
	 * new to show.
	 */
	private native void createWarper(Bitmap bitmap);

	private native void releaseWarper();

	private native Bitmap updateWarp(int eventX, int eventY);

	private native void beginWarp(int eventX, int eventY, int circleRadius,
			int warperType);

	private native void endWarp();
}
