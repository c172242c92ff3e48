/*
 * Links an Audio146398 seek bar to the bound service; the progress uses the same units as
 * getPosition(), so a dragged value goes straight to seekTo and to the time label.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class SeekBarChangeListener146398 implements SeekBar.OnSeekBarChangeListener {
	private final Audio146398 activity;

	SeekBarChangeListener146398(Audio146398 activity) {
		this.activity = activity;
	}

	/**
	 * A drag by the user moves the current time with the thumb, and seeks when the service is
	 * playing this screen's playlist.
	 */
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// setProgress calls from the progress runnable arrive with fromUser false, so the screen's
		// own updates never cause a seek.
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingThisPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
