/*
 * Clears showingTrackInfo when any button of its dialog is clicked; the button index is ignored.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class PrimaryDismissOnClick implements DialogInterface.OnClickListener {

    final Audio146383 audio;

    PrimaryDismissOnClick(final Audio146383 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(final DialogInterface arg0, final int arg1) {
        audio.showingTrackInfo = false;
    }
}
