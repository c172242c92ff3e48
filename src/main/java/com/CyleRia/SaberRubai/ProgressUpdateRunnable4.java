/*
 * Refreshes an Audio146395 screen's progress from the bound service: the seek bar and the time
 * each second while it plays, or only the play state when there is no seek bar.
 */
package com.CyleRia.SaberRubai;

final class ProgressUpdateRunnable4 implements Runnable {
	private final Audio146395 activity;

	ProgressUpdateRunnable4(Audio146395 activity) {
		this.activity = activity;
	}

	/**
	 * Moves the seek bar and the current time to the service's position, and runs again a second
	 * later for as long as the service plays. Without a seek bar only the play and pause buttons
	 * are brought up to date.
	 */
	public final void run() {
		if (activity.audioService == null) {
			return;
		}
		if (activity.seekBar != null) {
			int position = activity.audioService.getPosition();
			activity.seekBar.setProgress(position);
			activity.setCurrentTime(position != -1 ? Audio146395.formatTime(position) : "0:00");
			if (activity.audioService.isPlaying()) {
				// Once playback has stopped, no later run is queued, so the chain ends.
				activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
			}
		} else {
			Audio146395.setPlaying(activity, activity.audioService.isPlaying());
		}
	}
}
