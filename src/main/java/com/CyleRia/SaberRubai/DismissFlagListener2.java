/*
 * Clears showingTrackInfo when the dialog is cancelled, as the click listener does for any button.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class DismissFlagListener2 implements DialogInterface.OnCancelListener {

    final Audio146424 audio;

    DismissFlagListener2(Audio146424 hostAudio146424) {
        audio = hostAudio146424;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
