/*
 * Restores the track info ScrollView to the vertical offset stored in trackInfoScrollY, with x
 * fixed at 0.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable
{

    final Audio146391 activity;

    final ScrollView scrollView;

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    ScrollToBottomRunnable(Audio146391 activity, ScrollView scrollView)
    {
        this.activity = activity;
        this.scrollView = scrollView;
    }

}
