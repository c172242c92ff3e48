/*
 * Acts only on drags by the user: the service seeks only when this activity's playlist is playing,
 * yet the time label follows the thumb either way.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class SeekBarListener6 implements SeekBar.OnSeekBarChangeListener
{
    final Audio146422 audio;

    SeekBarListener6(Audio146422 owner)
    {
        audio = owner;
    }

    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
    {
        if(fromUser && audio.audioService!=null){
            if(audio.isPlayingThisPlaylist()){
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar bar)
    {
    }

    public final void onStopTrackingTouch(SeekBar bar)
    {
    }
}
