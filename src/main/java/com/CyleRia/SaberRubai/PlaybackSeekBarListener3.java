/*
 * Turns user drags of the seek bar into seek requests on the activity's audio service and updates
 * the shown time text from the dragged position in milliseconds.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class PlaybackSeekBarListener3 implements SeekBar.OnSeekBarChangeListener
{
	final Audio146406	activity;

	PlaybackSeekBarListener3(Audio146406 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Progress set by code arrives with fromUser false and is ignored, so position refreshes
		// never seek the service back onto itself.
		if (fromUser && (activity.audioService != null))
		{
			if (activity.isPlayingThisPlaylist())
			{
				// Seeks only when isPlayingThisPlaylist is true; otherwise just the time label
				// follows the thumb.
				activity.audioService.seekTo(progress);
			}

			activity.setTimeText(TimeFormatter.format(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
