/*
 * Checks that a screen's ad calls add no banner view, run an interstitial's runnable before
 * returning and record no interstitial expiry.
 */
package com.CyleRia.SaberRubai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A screen's calls into AdManager, on the ad stand-ins: no banner, no interstitial, and the runnable after it runs. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
	@Test
	public void noBannerAndShowInterstitialRunsItsRunnable() {
		// Robolectric takes ScreenListActivity through its whole start, so AdManager gets a live
		// activity.
		Activity screen = Robolectric.buildActivity(ScreenListActivity.class).setup().get();
		LinearLayout content = new LinearLayout(screen);
		assertFalse(AdManager.showBanner(screen, content));
		assertEquals(0, content.getChildCount());

		// A one-element array lets the anonymous runnable record that it ran.
		final boolean[] ran = new boolean[1];
		assertFalse(AdManager.showInterstitial(screen, new Runnable() {
			@Override
			public void run() {
				ran[0] = true;
			}
		}));
		assertTrue(ran[0]);
		// No expiry is stored under interstitialAdExpiration after the call.
		assertFalse(screen.getSharedPreferences("com.CyleRia.SaberRubai.interstitial", 0).contains("interstitialAdExpiration"));
	}
}
