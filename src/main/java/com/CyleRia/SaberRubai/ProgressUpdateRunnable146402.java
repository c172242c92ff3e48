/*
 * Keeps an Audio146402 screen's seek bar and current time on the service's position, once a second
 * while it plays, by posting progressRunnable on the seek bar.
 */
package com.CyleRia.SaberRubai;

final class ProgressUpdateRunnable146402 implements Runnable {
	private final Audio146402 activity;

	ProgressUpdateRunnable146402(Audio146402 activity) {
		this.activity = activity;
	}

	/**
	 * Moves the seek bar and the current time to the player's position (0:00 for -1), and comes
	 * back a second later while the service plays. Without a seek bar only the buttons are set.
	 */
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int position = activity.audioService.getPosition();
				activity.seekBar.setProgress(position);
				// A position of -1 shows 0:00 and is not formatted; any other value is formatted,
				// so 65000 reads 1:05.
				activity.setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
				if (activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
				}
			} else {
				activity.updatePlayButtons(activity.audioService.isPlaying());
			}
		}
	}
}
