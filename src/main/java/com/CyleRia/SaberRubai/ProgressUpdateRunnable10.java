/*
 * Copies the service position into the seek bar and time label, and reposts a runnable one second
 * later while the service is playing. This keeps the UI ticking once a second until playback
 * stops.
 */
package com.CyleRia.SaberRubai;

final class ProgressUpdateRunnable10 implements Runnable {

    final Audio146424 audio;

    ProgressUpdateRunnable10(Audio146424 hostAudio146424) {
        audio = hostAudio146424;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 still goes into the seek bar, but the label shows 0:00 rather
                // than a formatted -1.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(Audio146424.formatTime(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    // This reposts the host's progressRunnable, not this object, so the loop
                    // continues only while that field holds a runnable that posts again.
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
                }
            } else {
                // With no seek bar it only syncs the play state and does not repost.
                Audio146424.setPlaying(audio, audio.audioService.isPlaying());
            }
        }
    }
}
