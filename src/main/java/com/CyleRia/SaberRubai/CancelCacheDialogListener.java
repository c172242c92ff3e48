package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class CancelCacheDialogListener implements DialogInterface.OnCancelListener {
    private final Audio146426 activity;

    CancelCacheDialogListener(Audio146426 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Nothing is reset when there is no loader.
        if (activity.trackInfoLoader != null) {
            // cancel(true) allows a running load to be interrupted. State and dialog 3 are cleared
            // afterwards.
            activity.trackInfoLoader.cancel(true);
            activity.clearLoadState();
            activity.clearPendingTask();
            activity.removeDialog(3);
        }
    }
}
