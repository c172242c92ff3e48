/*
 * Ignores changes made by code; on a user drag, it seeks the service only while this activity's
 * playlist plays, but always updates the time label.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class SeekListener2 implements SeekBar.OnSeekBarChangeListener
{
    final Audio146421 audio;

    SeekListener2(Audio146421 owner)
    {
        audio = owner;
    }

    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
    {
        if(fromUser && audio.audioService!=null){
            if(audio.isPlayingPlaylist()){
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(Audio146421.formatPosition(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar bar)
    {
    }

    public final void onStopTrackingTouch(SeekBar bar)
    {
    }
}
