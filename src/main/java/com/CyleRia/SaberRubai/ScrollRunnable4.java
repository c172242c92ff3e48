/*
 * Scrolls the given ScrollView to the activity's stored trackInfoScrollY offset, with x fixed at
 * 0; an offset of 0 means the top.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class ScrollRunnable4 implements Runnable {
    final Audio146423 activity;
    final ScrollView scrollView;

    ScrollRunnable4(Audio146423 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
