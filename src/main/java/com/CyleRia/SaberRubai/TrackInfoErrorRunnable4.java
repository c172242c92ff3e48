/*
 * Ends a failed track-info lookup for Audio146403: it removes dialog 3 and shows the
 * unable_to_get_track_info text as a toast, where duration 1 is Toast.LENGTH_LONG.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

final class TrackInfoErrorRunnable4 implements Runnable {

    TrackInfoErrorRunnable4(Audio146403 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio146403 audio;
}
