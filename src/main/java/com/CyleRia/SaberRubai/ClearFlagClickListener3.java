/*
 * Every click on the dialog clears showingTrackInfo, whichever button was pressed, and nothing
 * else changes.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class ClearFlagClickListener3 implements DialogInterface.OnClickListener {

    final Audio146424 audio;

    ClearFlagClickListener3(Audio146424 hostAudio146424) {
        audio = hostAudio146424;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
