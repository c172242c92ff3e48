/*
 * Each run mirrors the player position into the progress bar and, through Audio146407.formatTime,
 * into the time text. While the player is playing it posts activity.progressUpdate again 1000 ms
 * later, so updates tick once a second until playback stops.
 */
package com.CyleRia.SaberRubai;

// Progress update runnable
final class Audio146407ProgressTask implements Runnable {
	final Audio146407 activity;
    Audio146407ProgressTask(final Audio146407 activity) {
    	this.activity = activity;
    }
    @Override
    public final void run() {
        if (activity.audioService != null) {
        	if (activity.progressBar != null) {
                final int currentPos = activity.audioService.getPosition();
        		if (currentPos != -1) {
        			activity.progressBar.setProgress(currentPos);
       				activity.setTimeText(Audio146407.formatTime(currentPos));
        		}
        		else {
        			activity.progressBar.setProgress(currentPos);
       				activity.setTimeText("0:00");
        		}
	        	if (activity.audioService.isPlaying()) {
	        		activity.progressBar.postDelayed(activity.progressUpdate, (1000));
	        	}
        	}
        	else {
        		activity.updatePlayPauseButtons(activity.audioService.isPlaying());
        	}
        }
    }
}
