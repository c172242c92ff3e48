/*
 * Resets showingTrackInfo on Audio146391 when the dialog is cancelled, marking the track info as
 * no longer shown.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class ResetFlagCancelListener implements DialogInterface.OnCancelListener
{

    final Audio146391 activity;

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }

    ResetFlagCancelListener(Audio146391 activity)
    {
        this.activity = activity;
    }

}
