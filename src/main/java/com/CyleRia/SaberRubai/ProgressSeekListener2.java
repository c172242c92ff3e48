/*
 * Responds to seek bar moves on Audio146390 only when they come from the user and the audio
 * service is bound. It seeks the service if the playlist is playing and always shows the dragged
 * time.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener
{
	final Audio146390 activity;
	
	ProgressSeekListener2(Audio146390 activity) {
		this.activity = activity;
	}
	
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
    	// Updates made by setProgress in code report fromUser false, so they never cause a seek.
    	if (fromUser && activity.audioService != null) {
    		if (activity.isPlayingPlaylist()) {
    			activity.audioService.seekTo(progress);
    		}
    		
    		activity.setCurrentTime(Audio146390.formatTime(progress));
    	}
    }

    public void onStartTrackingTouch(SeekBar seekBar) {}
    
    public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
