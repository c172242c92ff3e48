/*
 * When the dialog is cancelled, for example with back or an outside touch, clears showingTrackInfo
 * on the Audio146413 activity.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class ClearBusyOnCancelListener implements DialogInterface.OnCancelListener {

    private final Audio146413 activity;

    ClearBusyOnCancelListener(final Audio146413 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
