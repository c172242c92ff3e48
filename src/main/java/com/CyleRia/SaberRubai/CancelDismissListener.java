/*
 * Clears showingTrackInfo when the dialog this listener is attached to is cancelled, so track info
 * no longer counts as shown.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {
    final Audio146423 activity;

    CancelDismissListener(Audio146423 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
