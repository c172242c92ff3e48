/*
 * Handles seek bar movement on Audio146388: only changes made by the user act, and only while an
 * audio service exists.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
	final Audio146388 audio;

	SeekBarListener2(final Audio146388 audio) {
		this.audio = audio;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar,
			final int progress, final boolean fromUser) {
		if (fromUser && (audio.audioService != null)) {
			// The service seeks only when the activity's playlist is the one playing, but the time
			// text updates in either case.
			if (audio.isPlayingPlaylist()) {
				audio.audioService.seekTo(progress);
			}

			audio.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	/**
	 * Touch start and stop need no handling because each progress change acts directly.
	 */
	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
		// ignore
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
		// ignore
	}
}
