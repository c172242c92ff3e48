/*
 * Scrolls the track info view to Audio146392's stored trackInfoScrollY, keeping x at 0, so a value
 * reset to 0 shows the top.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable
{

    final Audio146392 activity;

    final ScrollView scrollView;

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    ScrollToPositionRunnable2(Audio146392 activity, ScrollView scrollView)
    {
        this.activity = activity;
        this.scrollView = scrollView;
    }

}
