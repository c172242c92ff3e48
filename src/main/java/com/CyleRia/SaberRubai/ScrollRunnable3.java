/*
 * Scrolls the given ScrollView to x 0 and y audio.trackInfoScrollY. The offset is read when the
 * runnable runs, not when it is built, so later changes to it are honoured.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable {

    ScrollRunnable3(Audio146403 audio, ScrollView scrollview) {
        this.audio = audio;
        view = scrollview;
    }

    @Override
    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio146403 audio;
    final ScrollView view;
}
