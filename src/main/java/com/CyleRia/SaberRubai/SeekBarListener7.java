/*
 * Reacts only to user drags of the seek bar. While a service is bound it updates the time text,
 * and it seeks the service only when isPlayingPlaylist holds.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class SeekBarListener7 implements SeekBar.OnSeekBarChangeListener {
    final Audio146423 activity;

    SeekBarListener7(Audio146423 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int value, boolean byUser) {
        if (byUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(value);
            }
            activity.setCurrentTime(TimeFormatter.format(value));
        }
    }

    /**
     * Touch start and stop need no action; all work happens in onProgressChanged.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
