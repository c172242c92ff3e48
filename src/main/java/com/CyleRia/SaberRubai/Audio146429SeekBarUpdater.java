/*
 * Runs as audio.seekRunnable and reposts itself while the service plays, so it forms a one-second
 * loop.
 */
package com.CyleRia.SaberRubai;

/**
 * Moves the seek bar and current time to the service's position, and comes back a second later
 * while the service plays. Without a seek bar only the play and pause buttons are updated.
 */
final class Audio146429SeekBarUpdater implements Runnable {
	final Audio146429 audio;

	Audio146429SeekBarUpdater(Audio146429 audin) {
		audio = audin;
	}

	@Override
	public final void run() {
		// Without a service the loop ends here and is not reposted.
		if (audio.audioService == null) {
			return;
		}
		if (audio.seekBar != null) {
			int position = audio.audioService.getPosition();
			// No position (-1) reads as 0:00.
			audio.seekBar.setProgress(position);
			audio.setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
			if (audio.audioService.isPlaying()) {
				// Reposted only while the state is Playing, so a pause or stop ends the loop until
				// something posts it again.
				audio.seekBar.postDelayed(audio.seekRunnable, 1000L);
			}
		} else {
			// Without a seek bar there is no repost, so this branch runs once per call.
			audio.updatePlayPauseButtons(audio.audioService.isPlaying());
		}
	}
}
