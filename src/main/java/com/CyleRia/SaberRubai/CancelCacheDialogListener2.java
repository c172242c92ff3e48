/*
 * Cancel listener that stops Audio146427's metadata task, if any, and clears the request state.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class CancelCacheDialogListener2 implements DialogInterface.OnCancelListener {
    private final Audio146427 activity;

    CancelCacheDialogListener2(Audio146427 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // When metadataTask is null, the listener leaves pendingItem and dialog 3 as they are.
        if (activity.metadataTask != null) {
            activity.metadataTask.cancel(true);
            activity.pendingItem = null;
            activity.metadataTask = null;
            activity.removeDialog(3);
        }
    }
}
