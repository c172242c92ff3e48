/*
 * Scrolls the track-info scroll view back to the vertical offset saved in trackInfoScrollY.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class ScrollToPositionTask3 implements Runnable {
    final Audio146399 activity;
    final ScrollView scrollView;

    ScrollToPositionTask3(Audio146399 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run() {
        // The display tasks reset that offset to 0, so a freshly shown dialog starts at the top.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
