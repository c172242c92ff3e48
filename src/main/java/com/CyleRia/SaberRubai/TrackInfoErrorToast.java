/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string, using
 * Audio146412 as the Context.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

    final class TrackInfoErrorToast implements Runnable {
        final Audio146412 audio;

        TrackInfoErrorToast(final Audio146412 audio) {
            this.audio = audio;
        }

        @Override
        public final void run() {
            audio.removeDialog(3);
            Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
            return;
        }
    }
