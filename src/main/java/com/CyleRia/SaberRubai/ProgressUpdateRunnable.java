/*
 * Polls the playback position once, moving the seek bar and updating the time label. While
 * playing, it posts audio.progressRunnable again one second later, so polling stops by itself once
 * playback stops. Without a seek bar, it only refreshes the play/pause buttons.
 */
package com.CyleRia.SaberRubai;

final class ProgressUpdateRunnable implements Runnable {

    final Audio146384 audio;

    ProgressUpdateRunnable(final Audio146384 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
        	if (audio.seekBar != null) {
        		final int progress = audio.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
                // a formatted -1.
                if (progress != -1) {
                	audio.seekBar.setProgress(progress);
                	audio.setCurrentTime(TimeFormatter.format(progress));
                } else {
                    audio.seekBar.setProgress(progress);  
                    audio.setCurrentTime("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
                }
        	} else {
        		audio.updatePlayPauseButtons(audio.audioService.isPlaying());
        	}
        }
    }
}
