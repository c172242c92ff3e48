/*
 * When its dialog is cancelled, stops any running metadata task with interruption, forgets the
 * pending item and removes dialog 3. If no task is set, it does nothing.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class PrimaryCancelTaskListener implements DialogInterface.OnCancelListener {

    final Audio146383 audio;

    PrimaryCancelTaskListener(final Audio146383 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(final DialogInterface arg0) {
        if (audio.metadataTask != null) {
            audio.metadataTask.cancel(true);
            audio.pendingTrackInfoItem = null;
            audio.metadataTask = null;
            audio.removeDialog(3);
        }
    }
}
