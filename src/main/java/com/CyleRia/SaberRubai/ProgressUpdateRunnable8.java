/*
 * Copies the service's position into the player's seek bar and time label, re-posting itself after
 * 1000 ms only while playing, so the updates stop once playback does.
 */
package com.CyleRia.SaberRubai;

final class ProgressUpdateRunnable8
implements Runnable
{

	final Audio146415 activity;

	ProgressUpdateRunnable8(Audio146415 audio)
	{
		activity = audio;
	}

	@Override
	public void run()
	{
		if ( activity.audioService == null ) {
			return;
		}

		if ( activity.seekBar != null ) {
			int progress =
				activity.audioService.getPosition();

			// A position of -1 still goes to the bar, but the label reads 0:00 rather than a
			// formatted time.
			if ( progress != -1 ) {
				activity.seekBar.setProgress( progress );

				activity.setCurrentTime(
					TimeFormatter.format( progress ) );

			} else {
				activity.seekBar.setProgress( progress );
				activity.setCurrentTime( "0:00" );
			}

			if ( activity.audioService.isPlaying()) {
				activity.seekBar.postDelayed(
					activity.positionUpdater, 1000 );
			}
		} else {
			// With no seek bar only the play/pause buttons refresh, and the loop is not re-posted.
			activity.updatePlayPauseButtons(activity.audioService.isPlaying());
		}
	}

}
