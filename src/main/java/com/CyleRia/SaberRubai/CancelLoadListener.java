/*
 * On cancel of its dialog, stops any running metadata task with interruption, forgets the item
 * being fetched and removes dialog 3; with no task it does nothing.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
    final Audio146423 activity;

    CancelLoadListener(Audio146423 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.metadataTask != null) {
            activity.metadataTask.cancel(true);
            activity.gettingTrackItem = null;
            activity.metadataTask = null;
            activity.removeDialog(3);
        }
    }
}
