package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class ProgressUpdateRunnable7 implements Runnable {

    private final Audio146414 activity;

    ProgressUpdateRunnable7(final Audio146414 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService == null) {
            return;
        }
        // With no seek bar the update loop is not rescheduled, and only the play and pause buttons are updated.
        final SeekBar seekBar = activity.seekBar;
        if (seekBar != null) {
            final int position = activity.audioService.getPosition();
            // A position of -1 means none: the bar receives -1 and the time reads 0:00.
            if (position != -1) {
                seekBar.setProgress(position);
                final String progString = TimeFormatter.format(position);
                activity.setCurrentTime(progString);
            } else {
                seekBar.setProgress(position);
                activity.setCurrentTime("0:00");
            }

            // Keep updating once per second while playing.
            if (activity.audioService.isPlaying()) {
                // Once playback stops the loop ends, and progressRunnable must be posted again to
                // restart it.
                seekBar.postDelayed(
                        activity.progressRunnable, 1000);
            }
        } else {
            activity.updatePlayPause(activity.audioService.isPlaying());
        }
    }

}
