/*
 * Scrolls the given view to the vertical offset stored in trackInfoScrollY of the Audio146414
 * activity, with x fixed at 0; a stored 0 puts it at the top.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class ScrollToBottomRunnable22 implements Runnable {

    private final Audio146414 activity;
    private final ScrollView scrollView;

    ScrollToBottomRunnable22(final Audio146414 activity,
                             final ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        final int saved = activity.trackInfoScrollY;
        scrollView.scrollTo(0, saved);

    }
}
