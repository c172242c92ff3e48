package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

/**
 * Without a metadataTask nothing is cleared, so dialog 3 and the loading indicators stay as they are.
 */
final class CancelLoadOnCancelListener2 implements DialogInterface.OnCancelListener {

    private final Audio146414 activity;

    CancelLoadOnCancelListener2(final Audio146414 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (activity.metadataTask != null) {
            activity.metadataTask.cancel(true);
            activity.pendingItem = null;
            activity.metadataTask = null;
            activity.removeDialog(3);
        }
    }
}
