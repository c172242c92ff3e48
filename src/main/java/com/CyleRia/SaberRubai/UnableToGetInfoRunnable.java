/*
 * Closes dialog 3 and shows a toast saying track info could not be fetched; the duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {

    final Audio146424 audio;

    UnableToGetInfoRunnable(Audio146424 hostAudio146424) {
        audio = hostAudio146424;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }
}
