/*
 * Keeps an Audio146398 screen's seek bar and elapsed time in step with the bound service, and
 * reposts itself through the seek bar while playback runs.
 */
package com.CyleRia.SaberRubai;

final class ProgressUpdateRunnable146398 implements Runnable {
	private final Audio146398 activity;

	ProgressUpdateRunnable146398(Audio146398 activity) {
		this.activity = activity;
	}

	/**
	 * Moves the seek bar and the current time to the playing position, and comes back a second
	 * later for as long as the service plays. With no seek bar it only refreshes the play and
	 * pause buttons.
	 */
	public final void run() {
		if (activity.audioService == null) {
			return;
		}
		if (activity.seekBar != null) {
			int position = activity.audioService.getPosition();
			activity.seekBar.setProgress(position);
			// -1 means the service holds no prepared track.
			activity.setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
			if (activity.audioService.isPlaying()) {
				// The chain ends on the first run that finds the service not playing;
				// progressUpdater has to be posted again from elsewhere to restart it.
				activity.seekBar.postDelayed(activity.progressUpdater, 1000);
			}
		} else {
			activity.updatePlayPauseButtons(activity.audioService.isPlaying());
		}
	}
}
