/*
 * When the dialog it is attached to is cancelled, stops the running track-info lookup of
 * Audio146403, clears pendingItem and infoLoadTask, and removes dialog 3.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class TaskCancelListener implements android.content.DialogInterface.OnCancelListener {

    TaskCancelListener(Audio146403 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // With no lookup running, cancelling does nothing, and dialog 3 is not removed here.
        if (audio.infoLoadTask != null) {
            audio.infoLoadTask.cancel(true);
            audio.pendingItem = null;
            audio.infoLoadTask = null;
            audio.removeDialog(3);
        }
    }

    final Audio146403 audio;
}
