/*
 * Restores the track-info scroll view to the stored vertical offset trackInfoScrollY.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
	private final Audio146382 audio;
	private final ScrollView scrollView;

	ScrollToPositionRunnable(Audio146382 audio, ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}

	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
