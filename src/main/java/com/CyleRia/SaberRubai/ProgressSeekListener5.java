package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

/**
 * Seek bar listener for Audio147427 that acts only on user drags, seeking the audio service and
 * updating the current-time label; touch start and stop do nothing.
 */
final class ProgressSeekListener5 implements SeekBar.OnSeekBarChangeListener {

	 private final Audio146427 activity;

	    ProgressSeekListener5(Audio146427 activity) {
	        this.activity = activity;
	    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && activity.audioService != null) {
			// The seek is sent only while the service plays this playlist, but the time label
			// follows the drag either way.
			if (activity.isServicePlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
            activity.setTimeCurrent(TimeFormatter.format(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

}
