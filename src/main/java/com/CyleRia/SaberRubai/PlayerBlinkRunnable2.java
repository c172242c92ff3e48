package com.CyleRia.SaberRubai;

import android.view.View;

final class PlayerBlinkRunnable2
implements Runnable
{
	final Audio146415 activity;

	PlayerBlinkRunnable2(Audio146415 audio)
	{
		activity = audio;
	}

	// Toggles the time label on each run so that it blinks
	public void run()
	{
		// With no label, nothing happens and the phase is not flipped.
		if ( activity.currentTimeView != null ) {
			if ( activity.loadingInfo ) {
				activity.currentTimeView.setVisibility( View.VISIBLE );
			} else {
				activity.currentTimeView.setVisibility( View.INVISIBLE );
			}
			// loadingInfo serves as the blink phase: visible on one run, invisible on the next.
			activity.loadingInfo =
				!activity.loadingInfo;
		}
	}

}
