/*
 * Links an Audio146402 seek bar to the bound service; the bar holds positions in the units that
 * getPosition() reports, so the progress is passed to seekTo unchanged.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class SeekBarChangeListener146402 implements SeekBar.OnSeekBarChangeListener {
	private final Audio146402 activity;

	SeekBarChangeListener146402(Audio146402 activity) {
		this.activity = activity;
	}

	/**
	 * A drag by the user seeks when the service plays this screen's playlist; the time follows the
	 * thumb whenever the service is bound.
	 */
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// While the service is unbound, audioService is null and neither the seek nor the label
		// change happens.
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
