/*
 * Links an Audio146399 seek bar to the bound service; the progress value goes unchanged to seekTo
 * and to TimeFormatter, so it is read as milliseconds.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class SeekChangeListener146399 implements SeekBar.OnSeekBarChangeListener {
	private final Audio146399 activity;

	SeekChangeListener146399(Audio146399 activity) {
		this.activity = activity;
	}

	/**
	 * A drag by the user moves the service's position when it plays this screen's playlist; the
	 * current time shows the dragged position in any case.
	 */
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// setProgress calls made by the screen arrive with fromUser false and are skipped.
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingPlaylist()) {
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
