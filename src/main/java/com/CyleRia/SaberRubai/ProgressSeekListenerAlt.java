/*
 * Turns user drags on the seek bar into service seeks and updates the time label, formatted by
 * TimeFormatter.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class ProgressSeekListenerAlt
    implements android.widget.SeekBar.OnSeekBarChangeListener {

    final Audio146426 audio;

    ProgressSeekListenerAlt(Audio146426 hostAudio146426) {
        audio = hostAudio146426;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes that do not come from the user return early, so programmatic setProgress calls
        // never trigger a seek.
        if (!fromUser || audio.audioService == null) {
            return;
        }
        // The seek happens only when isPlayingPlaylist holds, while the label is updated in every
        // case.
        if (audio.isPlayingPlaylist()) {
            audio.audioService.seekTo(progress);
        }
        audio.setCurrentTime(TimeFormatter.format(progress));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
