/*
 * Turns user drags on the seek bar into seeks on the audio service and keeps the time label in
 * step with the drag.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class ProgressSeekListener4
    implements android.widget.SeekBar.OnSeekBarChangeListener {

    final Audio146424 audio;

    ProgressSeekListener4(Audio146424 hostAudio146424) {
        audio = hostAudio146424;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code, such as by the progress updater, is ignored here, so setProgress
        // never seeks.
        if (!fromUser || audio.audioService == null) {
            return;
        }
        // When the service is not playing this playlist only the seek is skipped; the label still
        // follows the drag.
        if (audio.isPlayingPlaylist()) {
            audio.audioService.seekTo(progress);
        }
        audio.setCurrentTime(Audio146424.formatTime(progress));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
