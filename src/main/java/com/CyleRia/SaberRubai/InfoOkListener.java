/*
 * Clears showingTrackInfo when any button of the dialog is clicked; the which argument is not
 * consulted.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class InfoOkListener implements DialogInterface.OnClickListener
{
    final Audio146421 audio;

    InfoOkListener(Audio146421 owner)
    {
        audio = owner;
    }

    public final void onClick(DialogInterface dialoginterface, int which)
    {
        audio.showingTrackInfo = false;
    }
}
