/*
 * When the loading dialog is cancelled, this stops the running info load with interruption,
 * forgets the task and the pending item, and removes dialog 3 so it is rebuilt next time; with no
 * task it does nothing.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class CancelPlaybackLoadListener implements DialogInterface.OnCancelListener
{

    final Audio146392 activity;

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (activity.infoLoadTask != null)
        {
            activity.infoLoadTask.cancel(true);
            activity.infoLoadTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }

    CancelPlaybackLoadListener(Audio146392 activity)
    {
        this.activity = activity;
    }

}
