/*
 * Scrolls the view to the saved vertical offset trackInfoScrollY, always at horizontal position 0.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class ScrollToEndRunnable2 implements Runnable
{
    final Audio146421 audio;
    final ScrollView scrollView;

    ScrollToEndRunnable2(Audio146421 owner, ScrollView sv)
    {
        audio = owner;
        scrollView = sv;
    }

    public final void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
