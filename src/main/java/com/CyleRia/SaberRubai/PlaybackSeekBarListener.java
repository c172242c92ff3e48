/*
 * Turns user drags on the seek bar into seeks on the audio service of Audio146393. Changes with
 * fromUser false, such as progress set by code, are ignored, as are the start and stop of
 * tracking.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class PlaybackSeekBarListener implements SeekBar.OnSeekBarChangeListener
{

    final Audio146393 activity;

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser && activity.audioService != null)
        {
            // The service seeks only while this activity's playlist is playing, yet the time label
            // follows the thumb either way: dragging to 90 calls seekTo(90) and shows
            // TimeFormatter.format(90).
            if (activity.isPlayingPlaylist())
            {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    PlaybackSeekBarListener(Audio146393 activity)
    {
        this.activity = activity;
    }

}
