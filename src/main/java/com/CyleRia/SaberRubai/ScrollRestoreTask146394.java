/*
 * Holds the Audio146394 screen and its scroll view; the offset is read from the screen when the
 * task runs, so the task keeps no copy of it.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

/**
 * Scrolls the track info text back down to trackInfoScrollY, at the left edge.
 */
final class ScrollRestoreTask146394 implements Runnable
{
final Audio146394 audio;
final ScrollView scrollView;

ScrollRestoreTask146394(Audio146394 audio, ScrollView scrollView) { this.audio = audio; this.scrollView = scrollView; }

@Override
public final void run()
{
	scrollView.scrollTo(0, audio.trackInfoScrollY);
}
}
