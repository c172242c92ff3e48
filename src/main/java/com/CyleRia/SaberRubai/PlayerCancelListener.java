package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog it is attached to is cancelled.
 */
final class PlayerCancelListener implements android.content.DialogInterface.OnCancelListener {

    PlayerCancelListener(Audio146403 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        audio.showingTrackInfo = false;
    }

    final Audio146403 audio;
}
