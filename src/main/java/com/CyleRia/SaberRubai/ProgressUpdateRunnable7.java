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
        // With no seek bar the update loop is not rescheduled, and only the state is logged.
        final SeekBar seekBar = activity.seekBar;
        if (seekBar != null) {
            final int position = activity.audioService.getPosition();
            // A position of -1 means none: the bar receives -1 and the time reads 0:00.
            if (position != -1) {
                seekBar.setProgress(position);
                final String progString = Audio146414.getProgressString(position);
                activity.setCurrentTime(progString);
            } else {
                seekBar.setProgress(position);
                activity.setCurrentTime("0:00");
            }

            // Keep updating once per second while playing.
            if (activity.audioService.isPlaying()) {
                // Once playback stops the loop ends, and positionUpdater must be posted again to
                // restart it.
                seekBar.postDelayed(
                        activity.positionUpdater, 1000);
            }
        } else {
            Audio146414.logState();
        }
    }

}
