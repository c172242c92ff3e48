/*
 * Lets the user scrub an Audio146383 track with the seek bar, updating the time label as the thumb
 * moves.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	private final Audio146383 audio;

	ProgressSeekBarListener(Audio146383 audio) {
		this.audio = audio;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {
		if (fromTouch && audio.audioService != null) {
			// Seeks the service only when this screen's item is the one playing, but the label
			// follows the drag either way.
			if (audio.isPlayingHere()) {
				audio.audioService.seekTo(progress);
			}

			audio.setTimeCurrent(TimeFormatter.format(progress));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
