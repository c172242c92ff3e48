/*
 * Updates the seek bar and current-time text from the playback service's position, or only the
 * playback buttons when there is no seek bar.
 */
package com.CyleRia.SaberRubai;

final class ProgressUpdateRunnable9 implements Runnable {
    final Audio146423 activity;

    ProgressUpdateRunnable9(Audio146423 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Without a service nothing happens and the runnable does not repost itself.
        if (activity.audioService == null) return;
        if (activity.seekBar != null) {
            int pos = activity.audioService.getPosition();
            // A position of -1 is still passed to setProgress, but the time text shows 0:00
            // instead of a formatted value.
            if (pos != -1) {
                activity.seekBar.setProgress(pos);
                activity.setCurrentTime(TimeFormatter.format(pos));
            } else {
                activity.seekBar.setProgress(pos);
                activity.setCurrentTime("0:00");
            }
            if (activity.audioService.isPlaying()) {
                // Reposts itself every second only while audioService.isPlaying() is true; otherwise
                // updates stop until it is posted again.
                activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
            }
        } else {
            activity.setPlaybackButtons(activity.audioService.isPlaying());
        }
    }
}
