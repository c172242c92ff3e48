/*
 * Clears the activity's showingTrackInfo flag when the attached dialog is cancelled, for example
 * by the back key.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class PrimaryDismissOnCancel implements DialogInterface.OnCancelListener {

    final Audio146383 audio;

    PrimaryDismissOnCancel(final Audio146383 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(final DialogInterface arg0) {
        audio.showingTrackInfo = false;
    }
}
