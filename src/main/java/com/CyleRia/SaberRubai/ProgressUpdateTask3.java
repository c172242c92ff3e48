/*
 * Runnable that copies the audio service's position to Audio146427's seek bar and time label, and
 * posts progressRunnable again after 1000 ms while the service is playing.
 */
package com.CyleRia.SaberRubai;

final class ProgressUpdateTask3 implements Runnable {
	    private final Audio146427 activity;

	    ProgressUpdateTask3(Audio146427 activity) {
	        this.activity = activity;
	    }

	    @Override
    public void run() {
	        if (activity.audioService != null) {
	            if (activity.seekBar != null) {
	                int position = activity.audioService.getPosition();
	                // A position of -1 is still given to the seek bar, but the label shows 0:00
	                // instead of a formatted -1.
	                if (position != -1) {
	                    activity.seekBar.setProgress(position);
	                    activity.setTimeCurrent(TimeFormatter.format(position));
	                } else {
	                    activity.seekBar.setProgress(position);
	                    activity.setTimeCurrent("0:00");
	                }
	
	                // Once playback stops nothing is reposted, so the updates end until the
	                // runnable is posted again.
	                if (activity.audioService.isPlaying()) {
	                    activity.seekBar.postDelayed(activity.progressRunnable, 1000);
	                }
	            } else {
                // Without a seek bar only the play and pause buttons are refreshed, and no repost
                // happens.
                activity.updatePlayPauseButtons(activity.audioService.isPlaying());
            }
        }
	    }
	}
