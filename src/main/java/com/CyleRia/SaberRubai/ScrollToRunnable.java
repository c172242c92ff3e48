/*
 * When run, scrolls the ScrollView to x 0 and y trackInfoScrollY, read at run time rather than at
 * construction.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
    final ScrollView sv;
    final Audio146412 audio;

    ScrollToRunnable(final Audio146412 audio, final ScrollView sv) {
        this.audio = audio;
        this.sv = sv;
    }

    @Override
    public final void run() {
        sv.scrollTo(0, audio.trackInfoScrollY);
    }
}
