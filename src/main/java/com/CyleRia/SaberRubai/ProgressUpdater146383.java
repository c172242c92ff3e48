/*
 * Updates the Audio146383 seek bar and time label from the service position, and reposts itself
 * once a second while playback runs.
 */
package com.CyleRia.SaberRubai;

final class ProgressUpdater146383 implements Runnable {
	private final Audio146383 audio;

	ProgressUpdater146383(Audio146383 audio) {
		this.audio = audio;
	}

	public final void run() {

		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int pos = audio.audioService.getPosition();
				// A position of -1 still goes to the seek bar, but the label is shown as "0:00".
				if (pos != -1) {

					// Update progress bar
					audio.seekBar.setProgress(pos);

					// Update current time.
					audio.setTimeCurrent(TimeFormatter.format(pos));

				} else {
					audio.seekBar.setProgress(pos);

					// Update current time.
					audio.setTimeCurrent("0:00");
				}

				// Posting stops as soon as the service stops playing, and the bar keeps its last
				// value.
				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.progressUpdater, 1000);
				}
			} else {
				audio.updatePlayPauseButtons(audio.audioService.isPlaying());
			}
		}
	}
}
