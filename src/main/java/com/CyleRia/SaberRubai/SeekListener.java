/*
 * Turns user drags of the Audio146404 seek bar into seeks and label updates. Changes made by code
 * arrive with fromUser false and are ignored, so setProgress calls from the progress updater never
 * reach seekTo.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class SeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {

    SeekListener(Audio146404 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            // The label follows the drag even when another playlist is playing; only seekTo is
            // skipped then.
            if (audio.isPlayingThisPlaylist())
                audio.audioService.seekTo(i);
            audio.setTimeCurrent(TimeFormatter.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }

    final Audio146404 audio;
}
