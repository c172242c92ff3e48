/*
 * Turns user drags on Audio146401's seek bar into seeks on the playback service and updates the
 * time label; the start and stop of tracking do nothing.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final Audio146401 activity;

    SeekBarChangeListener(Audio146401 activity) {
        this.activity = activity;
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    public final void onStopTrackingTouch(SeekBar seekBar) {

    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls from code, such as those in ProgressUpdateTask146401, arrive with
        // fromUser false and are ignored.
        if (fromUser) {
            if (activity.audioService != null) {
                // Seeks only when the service is playing this activity's playlist; the label
                // follows the drag either way.
                if (activity.isPlayingThisPlaylist()) {
                    activity.audioService.seekTo(progress);
                }
                activity.setTimeCurrent(TimeFormatter.format(progress));
            }
        }

    }
}
