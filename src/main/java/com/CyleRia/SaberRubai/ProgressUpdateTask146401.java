/*
 * Periodic UI task for Audio146401 that copies the playback position into the seek bar and time
 * label, then posts activity.progressRunnable again after one second while the service is playing.
 */
package com.CyleRia.SaberRubai;

final class ProgressUpdateTask146401 implements Runnable {
    final Audio146401 activity;

    ProgressUpdateTask146401(Audio146401 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int progress = activity.audioService.getPosition();
                // A position of -1 is shown as 0:00 instead of being formatted, though the seek
                // bar still receives -1.
                if (progress != -1) {
                    activity.seekBar.setProgress(progress);
                    activity.setTimeCurrent(TimeFormatter.format(progress));
                } else {
                    activity.seekBar.setProgress(progress);
                    activity.setTimeCurrent("0:00");
                }

                // Rescheduling stops once playback stops, which ends the update loop.
                if (activity.audioService.isPlaying()) {
                    // Repost a message for a reminder in 1 second time
                    final int ANIMATION_DELAY = 1000;
                    activity.seekBar.postDelayed(activity.progressRunnable, ANIMATION_DELAY);
                }
            } else {
                // With no seek bar, only the buttons are synced and nothing is rescheduled.
                activity.updatePlayPauseButtons(activity.audioService.isPlaying());
            }
        }
    }
}
