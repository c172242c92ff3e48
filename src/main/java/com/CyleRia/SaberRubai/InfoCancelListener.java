/*
 * Clears showingTrackInfo when the dialog is cancelled, for example with the back key, so the flag
 * reflects that it is gone.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class InfoCancelListener implements DialogInterface.OnCancelListener
{
    final Audio146421 audio;

    InfoCancelListener(Audio146421 owner)
    {
        audio = owner;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
            audio.showingTrackInfo = false;
    }
}
