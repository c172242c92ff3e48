/*
 * Copies the audio service position into the seek bar and the time label, then reposts
 * activity.seekUpdater after 1000 ms while playing, so the updates stop once playback stops.
 */
package com.CyleRia.SaberRubai;

final class ProgressUpdateRunnable2 implements Runnable
{
	final Audio146389 activity;
	
	ProgressUpdateRunnable2(Audio146389 activity) {
		this.activity = activity;
	}
	
	public void run()
	{
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int time = activity.audioService.getPosition();
				
				// A position of -1 is still passed to setProgress, but the label shows "0:00"
				// instead of a formatted time.
				if (time != -1) {
					activity.seekBar.setProgress(time);
					activity.setCurrentTime(Audio146389.formatTime(time));
				} else {
					activity.seekBar.setProgress(time);
					activity.setCurrentTime("0:00");
				}
				
				if (activity.audioService.isPlaying())
					activity.seekBar.postDelayed(activity.seekUpdater, 1000);
			} else {
				Audio146389.setPlayingButtons(activity, activity.audioService.isPlaying());
			}
		}
	}
}
