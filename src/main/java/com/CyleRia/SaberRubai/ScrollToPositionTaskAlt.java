package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset trackInfoScrollY; the horizontal offset is always 0.
 */
final class ScrollToPositionTaskAlt implements Runnable {
	final Audio146388 audio;

	final ScrollView scroller;

	ScrollToPositionTaskAlt(final Audio146388 audio, final ScrollView scroller) {
		this.audio = audio;
		this.scroller = scroller;
	}

	@Override
	public final void run() {
		scroller.scrollTo(0, audio.trackInfoScrollY);
	}
}
