/*
 * Connects Audio146429's seek bar to AudioService; progress is in milliseconds, the unit of
 * AudioService.getPosition, which the updater writes into the bar.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

/**
 * A drag by the user sets the current time to the thumb, and seeks the service when it plays this
 * screen's list. Progress set by the screen itself is ignored.
 */
final class Audio146429SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio146429 audio;

	Audio146429SeekBarListener(Audio146429 audin) {
		audio = audin;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Without a bound service a drag changes nothing, not even the time text.
		if (fromUser && audio.audioService != null) {
			// When the service plays another list, only the shown time follows the thumb and the
			// service keeps its position.
			if (audio.isPlayingPlaylist()) {
				audio.audioService.seekTo(progress);
			}
			audio.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
