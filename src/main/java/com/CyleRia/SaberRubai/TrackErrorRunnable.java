/*
 * Removes dialog 3 and shows a long toast with the unable-to-get-track-info string; it touches
 * dialogs and toasts, so it needs the UI thread.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

final class TrackErrorRunnable implements Runnable {
    final Audio146423 activity;

    TrackErrorRunnable(Audio146423 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
