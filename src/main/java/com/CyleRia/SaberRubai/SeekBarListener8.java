package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class SeekBarListener8 implements SeekBar.OnSeekBarChangeListener
{
	final Audio146428 activity;
	
	SeekBarListener8(Audio146428 activity) 
	{
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
										boolean fromUser) 
	{
		// Only react to changes made by the user.
		if (fromUser == true && activity.audioService != null)
		{
			// Seek to the new location if possible, then use the current
			// progress value from the seekbar to update the time label.
			if (activity.canSeek() == true)
			{
				// progress is passed straight to seekTo, so the seekbar range must use the same
				// units as the service position.
				activity.audioService.seekTo(progress);
			}
			
			// The label follows the thumb even when seeking isn't possible.
			activity.setTimeText(Audio146428.formatTime(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) { return; }

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) { return; }
}
