/*
 * Connects the Audio146395 screen's seek bar to playback. Only changes made by the user act, and
 * only while the screen holds a service reference.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class PlaybackSeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
	private final Audio146395 activity;

	PlaybackSeekBarListener2(Audio146395 activity) {
		this.activity = activity;
	}

	/**
	 * A drag by the user moves the current time with the thumb, and seeks the service when it
	 * plays this screen's playlist. Progress set by the screen itself is ignored.
	 */
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && activity.audioService != null) {
			// When the service is playing another playlist, nothing is seeked and only the
			// screen's time label follows the thumb.
			if (activity.isServicePlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			// The label is updated even when no seek happened, so it always shows the thumb's
			// position after a drag.
			activity.setCurrentTime(Audio146395.formatTime(progress));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
