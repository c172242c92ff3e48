/*
 * Clears showingTrackInfo when the dialog this listener is attached to is cancelled, so track info
 * no longer counts as shown.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class LegacyCancelDismissListener implements DialogInterface.OnCancelListener {
    final Audio146422 activity;

    LegacyCancelDismissListener(Audio146422 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
