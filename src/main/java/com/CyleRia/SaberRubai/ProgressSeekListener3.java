/*
 * Turns user drags of the seek bar into seeks on the audio service of an Audio146414 activity, and
 * updates the shown time to match.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class ProgressSeekListener3 implements SeekBar.OnSeekBarChangeListener {

    private final Audio146414 activity;

    ProgressSeekListener3(final Audio146414 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekbar,
                                        final int progress,
                                        final boolean fromUser) {
        // Changes made in code arrive with fromUser false and are ignored, so setProgress
        // elsewhere never seeks. A seek only happens when this activity's playlist is the one
        // playing, but the time label always follows the drag. For example, progress 75000 goes to
        // seekTo(75000) and TimeFormatter.format(75000).
        if (fromUser && (activity.audioService != null)) {
            if (activity.isPlayingThisPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            final String progString = TimeFormatter.format(progress);
            activity.setCurrentTime(progString);
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekbar) {

    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekbar) {

    }

}
