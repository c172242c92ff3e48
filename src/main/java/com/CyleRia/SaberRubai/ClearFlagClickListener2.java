/*
 * Dialog click listener that resets the owning Audio146412's track-info flag.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

    /**
     * Every click clears showingTrackInfo, whichever button was pressed.
     */
    final class ClearFlagClickListener2 implements DialogInterface.OnClickListener {
        final Audio146412 audio;

        ClearFlagClickListener2(final Audio146412 audio) {
            this.audio = audio;
        }

        @Override
        public final void onClick(final DialogInterface dialog, final int which) {
            // This is the flag that the track-info show paths set to true before calling
            // showDialog(2).
            audio.showingTrackInfo = false;
        }
    }
