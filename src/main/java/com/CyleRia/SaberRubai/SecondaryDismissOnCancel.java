/*
 * Clears the activity's showingTrackInfo flag when the attached dialog is cancelled, for example
 * by the back key.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class SecondaryDismissOnCancel implements DialogInterface.OnCancelListener {

    final Audio146384 audio;

    SecondaryDismissOnCancel(final Audio146384 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(final DialogInterface arg0) {
        audio.showingTrackInfo = false;
    }
}
