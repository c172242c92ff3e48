/*
 * Scrolls the track-info view to the activity's saved trackInfoScrollY, with the horizontal
 * position at zero.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
	final Audio146429 audio;
	final ScrollView scrollView;
	
	ScrollToPositionTask(Audio146429 audin, ScrollView scin) {
		audio = audin;
		scrollView = scin;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
