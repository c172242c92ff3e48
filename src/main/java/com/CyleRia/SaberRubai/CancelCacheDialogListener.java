/*
 * Cancel listener that stops Audio146426's pending task, if any, and clears the pending state.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class CancelCacheDialogListener implements DialogInterface.OnCancelListener {
    private final Audio146426 activity;

    CancelCacheDialogListener(Audio146426 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no pending task the cancel does nothing, so dialog 3 is removed here only when a
        // task was running.
        if (activity.mPending != null) {
            activity.mPending.cancel(true);
            activity.getting_mLastItem = null;
            activity.mPending = null;
            activity.removeDialog(3);
        }
    }
}
