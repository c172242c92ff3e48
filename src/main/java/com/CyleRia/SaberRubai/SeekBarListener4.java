/*
 * Seek bar listener for Audio146413 that seeks the audio service and updates the time text while
 * the user drags.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener {
    final Audio146413 audio;

    SeekBarListener4(final Audio146413 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(final SeekBar v, final int value, final boolean fromUser) {
        // Programmatic progress changes are skipped, as is any change with no service connected.
        if (fromUser && (audio.audioService != null)) {
            if (audio.canSeek())
                audio.audioService.seekTo(value);
            // The time text follows the drag even when canSeek is false.
            audio.setTimeText(TimeFormatter.format(value));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar v) {
        // Not used
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar v) {
        // Not used
    }
}
