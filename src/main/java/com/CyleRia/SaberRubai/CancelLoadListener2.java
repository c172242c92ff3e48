/*
 * Cancel listener that sets Audio146426's showingTrackInfo to false, so the track info counts as
 * no longer shown.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class CancelLoadListener2 implements DialogInterface.OnCancelListener {
    private final Audio146426 activity;

    CancelLoadListener2(Audio146426 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
