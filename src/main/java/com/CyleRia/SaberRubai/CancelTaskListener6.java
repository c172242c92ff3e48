/*
 * When the dialog is cancelled, this cancels a running track-info task, clears the host's
 * pending-info state and removes dialog 3. If no task is set it does nothing.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class CancelTaskListener6 implements DialogInterface.OnCancelListener {

    final Audio146424 audio;

    CancelTaskListener6(Audio146424 hostAudio146424) {
        audio = hostAudio146424;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.infoTask != null) {
            // cancel(true) lets AsyncTask interrupt the worker thread if it is running.
            audio.infoTask.cancel(true);
            Audio146424.clearGettingTrackInfo(audio);
            Audio146424.clearInfoTask(audio);
            audio.removeDialog(3);
        }
    }
}
