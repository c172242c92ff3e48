/*
 * When the dialog it listens to is cancelled, aborts the activity's pending metadata task and
 * clears the related state.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio146399 activity;

    CancelTaskOnCancelListener(Audio146399 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        // Does nothing when no lookup is pending; dialog 3 is removed here just as the completion
        // handlers remove it.
        if (activity.metadataTask != null) {
            activity.metadataTask.cancel(true);
            activity.currentItem = null;
            activity.metadataTask = null;
            activity.removeDialog(3);
        }
    }
}
