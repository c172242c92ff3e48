/*
 * Scrolls the view to the activity's trackInfoScrollY, read when the runnable runs, not when it is
 * built.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable
{
	final Audio146389 activity;
	final ScrollView view;
	
	ScrollRunnable(Audio146389 audioActivity, ScrollView scrollView) {
		activity = audioActivity;
		view = scrollView;
	}
	
	public void run() {
		view.scrollTo(0, activity.trackInfoScrollY);
	}
}
