/*
 * Refreshes the seek bar and current-time label from the audio service's position, then re-posts
 * itself after 1000 ms while playback continues.
 */
package com.CyleRia.SaberRubai;

final class PositionUpdater implements Runnable
{
    final Audio146422 audio;

    PositionUpdater(Audio146422 owner)
    {
        audio = owner;
    }

    public final void run()
    {
        if(audio.audioService!=null){
            if(audio.seekBar!=null){
                int currentPosition = audio.audioService.getPosition();
                // A position of -1 means none is known: the bar is still given -1, but the label
                // reads 0:00.
                if(currentPosition!= -1){
                    audio.seekBar.setProgress(currentPosition);
                    audio.setCurrentTime(TimeFormatter.format(currentPosition));
                }else{
                    audio.seekBar.setProgress(currentPosition);
                    audio.setCurrentTime("0:00");
                }
                // Once playback stops the chain ends, and the runnable must be posted again to
                // resume updates.
                if(audio.audioService.isPlaying()) audio.seekBar.postDelayed(audio.positionUpdater, 1000);
            }else{//seekbar is null
                // With no seek bar, only the play/pause buttons are updated and nothing is
                // re-posted.
                audio.updatePlayPauseButtons(audio.audioService.isPlaying());
            }
        }
    }
}
