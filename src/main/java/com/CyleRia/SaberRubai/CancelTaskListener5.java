package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

    final class CancelTaskListener5 implements DialogInterface.OnCancelListener {
        final Audio146412 audio;

        CancelTaskListener5(final Audio146412 audio) {
            this.audio = audio;
        }

        @Override
        public final void onCancel(final DialogInterface dialog) {
            // Does nothing unless a metadata task exists. cancel(true) may interrupt its running
            // background work before dialog 3 is removed.
            if (audio.metadataTask != null) {
                audio.metadataTask.cancel(true);
                audio.trackInfoItem = null;
                audio.metadataTask = null;
                audio.removeDialog(3);
            }
        }
    }
