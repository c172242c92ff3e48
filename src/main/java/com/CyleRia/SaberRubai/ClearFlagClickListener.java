/*
 * Clears showingTrackInfo whenever a dialog button is clicked, whatever button index arrives.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class ClearFlagClickListener implements DialogInterface.OnClickListener
{

    final Audio146392 activity;

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.showingTrackInfo = false;
    }

    ClearFlagClickListener(Audio146392 activity)
    {
        this.activity = activity;
    }

}
