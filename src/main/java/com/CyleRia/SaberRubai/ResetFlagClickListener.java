/*
 * Resets showingTrackInfo on Audio146391 when any dialog button is clicked, whatever button index
 * arrives.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class ResetFlagClickListener implements DialogInterface.OnClickListener
{

    final Audio146391 activity;

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.showingTrackInfo = false;
    }

    ResetFlagClickListener(Audio146391 activity)
    {
        this.activity = activity;
    }

}
