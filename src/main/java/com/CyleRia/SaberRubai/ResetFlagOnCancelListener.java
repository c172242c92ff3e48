package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio146399 activity;

    ResetFlagOnCancelListener(Audio146399 activity) {
        this.activity = activity;
    }

    /**
     * Clears showingTrackInfo when the dialog is cancelled, for example by the back key.
     */
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
