/*
 * Links an Audio146387 seek bar to its audioService; the label is set through the screen's own
 * formatTime and setPositionText, not through TimeFormatter.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class SeekBarListener146387 implements SeekBar.OnSeekBarChangeListener {
	private final Audio146387 audio;

	SeekBarListener146387(Audio146387 audio) {
		this.audio = audio;
	}

	/**
	 * A drag by the user moves the service's position when it plays this screen's playlist; the
	 * time shown follows the drag.
	 */
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Nothing happens while the service is unbound, not even the label update.
		if (fromUser && audio.audioService != null) {
			if (audio.isPlayingPlaylist()) {
				audio.audioService.seekTo(progress);
			}
			audio.setPositionText(Audio146387.formatTime(progress));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
