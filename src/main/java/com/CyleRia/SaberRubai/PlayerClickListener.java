package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button click, whatever the index i.
 */
final class PlayerClickListener implements android.content.DialogInterface.OnClickListener {

    PlayerClickListener(Audio146403 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        audio.showingTrackInfo = false;
    }

    final Audio146403 audio;
}
