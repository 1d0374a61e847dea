/*
 * Calls PhotoManipulationActivity's warper methods by reflection on a 100×100 gradient, with a
 * circle of radius 20 at (50,50). A stroke runs createWarper, beginWarp with a mode, updateWarp
 * per finger position and endWarp, and releaseWarper runs after every test; by the asserts, mode 0
 * stretches, 1 expands and 2 shrinks.
 */
package com.elsavik.iplasticme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/** The native warper's rules, called as PhotoManipulationActivity calls them. */
@RunWith(RobolectricTestRunner.class)
public class WarperTest {
	private static final int SIZE = 100, CENTRE = 50, RADIUS = 20;
	/**
	 * Built but not set up, so onCreate never runs and only the warper methods are used.
	 */
	private final PhotoManipulationActivity warper = Robolectric.buildActivity(PhotoManipulationActivity.class).get();

	/** Red grows with x, blue with y. */
	static Bitmap gradient(int width, int height) {
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				pixels[y * width + x] = Color.rgb(x, 0, y);
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	private Object call(String name, Object... args) throws Exception {
		// Takes the first declared method of that name, whatever its parameters; boxed ints unbox
		// to int parameters in invoke.
		for (Method method : PhotoManipulationActivity.class.getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				return method.invoke(warper, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private Bitmap update(int x, int y) throws Exception {
		return (Bitmap) call("updateWarp", x, y);
	}

	private static void assertSameOutsideCircle(Bitmap expected, Bitmap actual) {
		for (int y = 0; y < SIZE; y++)
			for (int x = 0; x < SIZE; x++)
				if (Math.hypot(x - CENTRE, y - CENTRE) >= RADIUS)
					assertEquals(expected.getPixel(x, y), actual.getPixel(x, y));
	}

	@After
	public void release() throws Exception {
		call("releaseWarper");
	}

	@Test
	public void noBitmapBeforeAStroke() throws Exception {
		// updateWarp gives null both with no warper and with a warper but no stroke begun.
		assertNull(update(CENTRE, CENTRE));
		call("createWarper", gradient(SIZE, SIZE));
		assertNull(update(CENTRE, CENTRE));
	}

	@Test
	public void expandMagnifiesAndShrinkPinchesMoreEachStep() throws Exception {
		Bitmap image = gradient(SIZE, SIZE);
		call("createWarper", image);
		call("beginWarp", CENTRE, CENTRE, RADIUS, 1);
		Bitmap once = update(CENTRE, CENTRE);
		Bitmap twice = update(CENTRE, CENTRE);
		// the pixel right of the centre now shows what lay nearer to it
		assertTrue(Color.red(once.getPixel(CENTRE + 10, CENTRE)) < CENTRE + 10);
		assertTrue(Color.red(twice.getPixel(CENTRE + 10, CENTRE))
				< Color.red(once.getPixel(CENTRE + 10, CENTRE)));
		// Pixels 20 or more from the centre must be unchanged.
		assertSameOutsideCircle(image, twice);
		call("endWarp");

		call("createWarper", image);
		call("beginWarp", CENTRE, CENTRE, RADIUS, 2);
		once = update(CENTRE, CENTRE);
		assertTrue(Color.red(once.getPixel(CENTRE + 10, CENTRE)) > CENTRE + 10);
		assertTrue(Color.red(update(CENTRE, CENTRE).getPixel(CENTRE + 10, CENTRE))
				> Color.red(once.getPixel(CENTRE + 10, CENTRE)));
		assertSameOutsideCircle(image, once);
	}

	@Test
	public void stretchFollowsTheFingerReturnsAndEndsAsTheNewImage() throws Exception {
		Bitmap image = gradient(SIZE, SIZE);
		call("createWarper", image);
		call("beginWarp", CENTRE, CENTRE, RADIUS, 0);
		Bitmap moved = update(CENTRE + 10, CENTRE);
		// Dragging 10 right makes the centre show what lay 10 to its left, red 40.
		assertEquals(image.getPixel(CENTRE - 10, CENTRE), moved.getPixel(CENTRE, CENTRE));
		assertSameOutsideCircle(image, moved);
		// Back at the start point the untouched image returns, so each update warps from the
		// stroke's start image.
		assertTrue(image.sameAs(update(CENTRE, CENTRE)));

		update(CENTRE + 10, CENTRE);
		call("endWarp");
		call("beginWarp", CENTRE, CENTRE, RADIUS, 0);
		// After endWarp the stretched result is the new base, so a zero-length stroke reproduces
		// it.
		assertTrue(moved.sameAs(update(CENTRE, CENTRE)));
	}
}
