/*
 * Keeps the Audio146403 screen in the field audio, which only the constructor sets; drags reach
 * audio.audioService and the label through setTimeCurrent.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

/**
 * Seeks an Audio146403 screen's track when the user drags the bar; progress set by the screen
 * itself is not acted on.
 */
final class SeekBarListener146403 implements SeekBar.OnSeekBarChangeListener {

    SeekBarListener146403(Audio146403 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // While the service is unbound, a drag changes neither the position nor the label.
        if (fromUser && audio.audioService != null) {
            // The service is moved only while it plays this screen's playlist; the elapsed time
            // shows the dragged position in any case.
            if (audio.isPlayingThisPlaylist())
                audio.audioService.seekTo(progress);
            audio.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    /**
     * Touch start and stop do nothing; instead, the seek follows each progress step of the drag.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }

    final Audio146403 audio;
}
