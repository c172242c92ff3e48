/*
 * On cancelling the loading dialog, it cancels the track info task with interruption and clears
 * the task and the pending item through Audio146391's static helpers. It then removes dialog 3;
 * nothing happens if no task is running.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class CancelTrackLoadListener implements DialogInterface.OnCancelListener
{

    final Audio146391 activity;

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
            Audio146391.clearTrackInfoTask(activity);
            Audio146391.clearPendingTrackItem(activity);
            activity.removeDialog(3);
        }
    }

    CancelTrackLoadListener(Audio146391 activity)
    {
        this.activity = activity;
    }

}
