package com.CyleRia.SaberRubai;

import android.view.View;

final class PlayerListBlinkRunnable
implements Runnable
{
	final Audio146416 activity;

	PlayerListBlinkRunnable(Audio146416 audio)
	{
		activity = audio;
	}

	// Toggles the time label on each run so that it blinks
	public void run()
	{
		// With no label, nothing happens and the phase is not flipped.
		if ( activity.currentTimeView != null ) {
			if ( activity.pendingRestore ) {
				activity.currentTimeView.setVisibility( View.VISIBLE );
			} else {
				activity.currentTimeView.setVisibility( View.INVISIBLE );
			}
			// pendingRestore serves as the blink phase here: visible on one run, invisible on the
			// next.
			activity.pendingRestore =
				!activity.pendingRestore;
		}
	}

}
