/*
 * Clears showingTrackInfo on the activity when the dialog is cancelled, marking the track info as
 * no longer shown.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class ClearFlagCancelListener implements DialogInterface.OnCancelListener
{

    final Audio146392 activity;

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }

    ClearFlagCancelListener(Audio146392 activity)
    {
        this.activity = activity;
    }

}
