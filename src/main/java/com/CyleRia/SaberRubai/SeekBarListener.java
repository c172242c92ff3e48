/*
 * Turns user drags on the seek bar into playback seeks. Changes made from code are ignored, and
 * nothing happens without a playback service.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class SeekBarListener
        implements SeekBar.OnSeekBarChangeListener {
    final Audio146384 audio;

    SeekBarListener(Audio146384 audio146384) {
        audio = audio146384;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        if (fromUser) {
        	if (audio.audioService != null) {
            	// The label still shows the dragged position when isPlayingPlaylist() is false,
            	// even though no seek is sent.
            	if (audio.isPlayingPlaylist())
            		audio.audioService.seekTo(progress);
            	audio.setCurrentTime(TimeFormatter.format(progress));
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
        
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
        
    }
}
