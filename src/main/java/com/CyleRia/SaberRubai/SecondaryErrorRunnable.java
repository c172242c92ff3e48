/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched. It must run on
 * the UI thread, since it touches a dialog and a toast.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

final class SecondaryErrorRunnable implements Runnable {

    final Audio146384 audio;

    SecondaryErrorRunnable(final Audio146384 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
