/*
 * Links an Audio146382 seek bar to its mAudioService and passes the dragged progress unchanged
 * both to seekTo and to TimeFormatter, which reads it as milliseconds.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class SeekBarListener146382 implements SeekBar.OnSeekBarChangeListener {
	private final Audio146382 audio;

	SeekBarListener146382(Audio146382 audio) {
		this.audio = audio;
	}

	/**
	 * Only user drags seek; the service seeks only while it plays this playlist, but the time
	 * label follows the thumb either way.
	 */
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && audio.mAudioService != null) {
			if (audio.isPlayingPlaylist()) {
				audio.mAudioService.seekTo(progress);
			}
			audio.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	/**
	 * Touch start and stop need no action, because each progress step during the drag already
	 * seeks.
	 */
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
