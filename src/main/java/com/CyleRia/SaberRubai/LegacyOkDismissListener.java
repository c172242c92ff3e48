/*
 * Clears showingTrackInfo when any button of the dialog this listener is attached to is clicked;
 * the which argument is ignored.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class LegacyOkDismissListener implements DialogInterface.OnClickListener {
    final Audio146422 activity;

    LegacyOkDismissListener(Audio146422 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
