/*
 * Seek bar listener that reacts only to user drags while a service is bound. It seeks only when
 * the activity is playing this playlist, but it always moves the time label to the dragged
 * position.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class PlayerSeekBarListener2
implements SeekBar.OnSeekBarChangeListener
{
	final Audio146416 activity;

	PlayerSeekBarListener2(Audio146416 audio)
	{
		activity = audio;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar,
		int progress, boolean fromUser)
	{
		// setProgress calls from the progress updater arrive with fromUser false, so those updates
		// never seek.
		if ( fromUser && activity.audioService != null ) {
			if ( activity.isPlayingThisPlaylist()) {
				activity.audioService.seekTo( progress );
			}

			activity.setCurrentTime(
				TimeFormatter.format( progress ));
		}
	}

	@Override
	public void onStartTrackingTouch( SeekBar seekBar )
	{
	}

	@Override
	public void onStopTrackingTouch( SeekBar seekBar )
	{
	}

}
