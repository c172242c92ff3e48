/*
 * Scrolls the track info view back to the vertical offset held in trackInfoScrollY, with zero
 * horizontal offset. The offset is read at run time.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class SecondaryScrollRunnable implements Runnable {

    final Audio146384 audio;
    final ScrollView scrollView;

    SecondaryScrollRunnable(final Audio146384 audio, final ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
