/*
 * When its dialog is cancelled, stops any running metadata task with interruption, clears
 * pendingItem and removes dialog 3. If no task is set, it does nothing.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class SecondaryCancelTaskListener implements DialogInterface.OnCancelListener {

    final Audio146384 audio;

    SecondaryCancelTaskListener(final Audio146384 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(final DialogInterface arg0) {
        if (audio.metadataTask != null) {
            audio.metadataTask.cancel(true);
            audio.pendingItem = null;
            audio.metadataTask = null;
            audio.removeDialog(3);
        }
    }
}
