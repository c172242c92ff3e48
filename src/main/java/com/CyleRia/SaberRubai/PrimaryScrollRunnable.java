/*
 * Scrolls the track info view back to the vertical offset saved in trackInfoScrollY, with zero
 * horizontal offset. The value is read when the runnable runs, not when it is built.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class PrimaryScrollRunnable implements Runnable {

    final Audio146383 audio;
    final ScrollView scrollView;

    PrimaryScrollRunnable(final Audio146383 audio, final ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
