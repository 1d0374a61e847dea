/*
 * Follows the help flow in Robolectric: a click on MainActivity's help button must start an intent
 * and set slide-up as the entering animation, and a HelpActivity built from that intent must show
 * its help picture and finish on its back button with slide-down as the exit animation.
 */
package com.elsavik.iplasticme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.elsavik.warp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void helpButtonOpensHelpAndBackClosesIt() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.help_button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(R.anim.slide_up, shadowOf(main).getPendingTransitionEnterAnimationResourceId());

		// Started intents are only recorded, so the next screen is built by hand from the recorded
		// one.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		assertNotNull(((ImageView) help.findViewById(R.id.help_image_view)).getDrawable());
		help.findViewById(R.id.back_button).performClick();
		assertTrue(help.isFinishing());
		assertEquals(R.anim.slide_down, shadowOf(help).getPendingTransitionExitAnimationResourceId());
	}
}
