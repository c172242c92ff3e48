/*
 * When run, restores the saved infoScrollY vertical offset on the given ScrollView; the horizontal
 * offset is always 0.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {
	final Audio146387 audio;

	final ScrollView scroller;

	ScrollToPositionTask2(final Audio146387 audio, final ScrollView scroller) {
		this.audio = audio;
		this.scroller = scroller;
	}

	@Override
	public final void run() {
		scroller.scrollTo(0, audio.infoScrollY);
	}
}
