package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

    /**
     * Cancelling the dialog clears showingTrackInfo, which the show paths set to true.
     */
    final class DismissFlagListener implements DialogInterface.OnCancelListener {
        final Audio146412 audio;

        DismissFlagListener(final Audio146412 audio) {
            this.audio = audio;
        }

        @Override
        public final void onCancel(final DialogInterface dialog) {
            audio.showingTrackInfo = false;
            return;
        }
    }
