/*
 * Scrolls the given scroll view to x 0 and Audio146404's trackInfoScrollY, reading the offset when
 * run rather than when built.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class PlayerScrollRunnable implements Runnable
{
	final Audio146404			activity;
	final ScrollView			scrollView;

	PlayerScrollRunnable(Audio146404 activity, ScrollView scrollView)
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public void run()
	{
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
