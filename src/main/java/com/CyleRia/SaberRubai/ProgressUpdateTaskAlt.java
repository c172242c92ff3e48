/*
 * Updates the seek bar and current-time text on Audio146388 from the audio service, and reposts
 * seekUpdater every 1000 ms while the service reports playing.
 */
package com.CyleRia.SaberRubai;

final class ProgressUpdateTaskAlt implements Runnable {
	final Audio146388 audio;

	ProgressUpdateTaskAlt(final Audio146388 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {

				final int pos = audio.audioService.getPosition();

				// A position of -1 still sets the seek bar, but the text falls back to 0:00.
				if (pos != -1) {
					audio.seekBar.setProgress(pos);
					audio.setCurrentTime(TimeFormatter.format(pos));
				} else {
					audio.seekBar.setProgress(pos);
					audio.setCurrentTime("0:00");
				}

				if (audio.audioService.isPlaying()) {
					// The repost is skipped when playback is not active, which ends the update
					// cycle.
					audio.seekBar.postDelayed(audio.seekUpdater, 1000);
				}
			} else {
				// With no seek bar, only the play/pause buttons are synced to the service state.
				audio.updatePlayPauseButtons(audio.audioService.isPlaying());
			}
		}
	}
}
