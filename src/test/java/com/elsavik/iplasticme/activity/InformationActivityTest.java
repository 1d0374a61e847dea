/*
 * Checks InformationActivity's buttons in Robolectric: rate opens the rate-us URL as a browsable
 * view intent, the back button finishes with the slide-down exit animation, and the system back
 * also finishes.
 */
package com.elsavik.iplasticme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elsavik.warp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {
	/**
	 * A field initializer, so JUnit builds a fresh activity, already created, started and resumed
	 * by setup, for each test method.
	 */
	private final InformationActivity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();

	@Test
	public void rateUsOpensItsUrl() {
		activity.findViewById(R.id.rate_button).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals(activity.getString(R.string.url_rate_us), intent.getDataString());
	}

	@Test
	public void backButtonClosesSlidingDown() {
		activity.findViewById(R.id.back_button).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(R.anim.slide_down, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void systemBackCloses() {
		// Only finishing is checked here, not the exit animation.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
