package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {
    final Audio146399 activity;

    ResetFlagOnClickListener(Audio146399 activity) {
        this.activity = activity;
    }

    /**
     * Clears showingTrackInfo whichever button was pressed; which is ignored.
     */
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
