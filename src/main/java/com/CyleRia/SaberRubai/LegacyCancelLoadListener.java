/*
 * On cancel of its dialog, stops any running current task with interruption, clears the pending
 * item and removes dialog 3; with no task it does nothing.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class LegacyCancelLoadListener implements DialogInterface.OnCancelListener {
    final Audio146422 activity;

    LegacyCancelLoadListener(Audio146422 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.currentTask != null) {
            activity.currentTask.cancel(true);
            activity.pendingItem = null;
            activity.currentTask = null;
            activity.removeDialog(3);
        }
    }
}
