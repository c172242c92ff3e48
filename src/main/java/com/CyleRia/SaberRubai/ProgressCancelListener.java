/*
 * On cancel of the progress dialog, calls cancel(true) on the running task, clears the pending
 * item and task, and removes dialog 3; with no task, nothing happens.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener
{
    final Audio146421 audio;

    ProgressCancelListener(Audio146421 owner)
    {
        audio = owner;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        if(audio.currentTask!=null){
            audio.currentTask.cancel(true);
            Audio146421.clearPendingItem(audio);
            Audio146421.clearCurrentTask(audio);
            audio.removeDialog(3);
        }
    }
}
