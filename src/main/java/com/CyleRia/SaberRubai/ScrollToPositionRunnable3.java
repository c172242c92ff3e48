/*
 * Scrolls the given view to x 0 and the activity's trackInfoScrollY, reading that value when run
 * executes rather than when the runnable is built.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3
implements Runnable
{
	final Audio146415 activity;
	final ScrollView scrollView;

	ScrollToPositionRunnable3( 
		Audio146415 audio, ScrollView view )
	{
		activity = audio;
		scrollView = view;
	}

	public void run()
	{
		scrollView.scrollTo(
			0,
			activity.trackInfoScrollY );
	}

}
