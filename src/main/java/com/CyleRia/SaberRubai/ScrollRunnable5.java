/*
 * Scrolls the given view to x 0 and the host's trackInfoScrollY, reading the offset when run and
 * not when built.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class ScrollRunnable5 implements Runnable {

    final Audio146424 audio;
    final ScrollView scrollView;

    ScrollRunnable5(Audio146424 hostAudio146424, ScrollView view) {
        audio = hostAudio146424;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
