/*
 * Updates the Audio146382 seek bar and time label from the service position, and reposts itself
 * once a second while playback runs.
 */
package com.CyleRia.SaberRubai;

final class ProgressUpdater146382 implements Runnable {
	private final Audio146382 audio;

	ProgressUpdater146382(Audio146382 audio) {
		this.audio = audio;
	}

	public final void run() {

		if (audio.mAudioService != null) {
			if (audio.seekBar != null) {
				int pos = audio.mAudioService.getPosition();
				// A position of -1 still goes to the seek bar, but the label is shown as "0:00".
				if (pos != -1) {

					// Update progress bar
					audio.seekBar.setProgress(pos);

					// Update current time.

					audio.setCurrentTime(TimeFormatter.format(pos));

				} else {
					audio.seekBar.setProgress(pos);

					// Update current time.

					audio.setCurrentTime("0:00");
				}

				// Once playback stops, the posting stops and the bar keeps its last value.
				if (audio.mAudioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.progressUpdater, 1000);
				}
			} else {
				// With no seek bar, only the play/pause buttons are refreshed.
				audio.updatePlayPauseButtons(audio.mAudioService.isPlaying());
			}
		}
	}
}
