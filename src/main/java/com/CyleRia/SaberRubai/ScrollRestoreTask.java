/*
 * Scrolls the given scroll view to the vertical offset saved in trackInfoScrollY, with the
 * horizontal offset fixed at zero.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class ScrollRestoreTask implements Runnable
{
final Audio146393 audio;
final ScrollView scrollView;

ScrollRestoreTask(Audio146393 audio, ScrollView scrollView) { this.audio = audio; this.scrollView = scrollView; }

@Override
public final void run()
{
	scrollView.scrollTo(0, audio.trackInfoScrollY);
}
}
