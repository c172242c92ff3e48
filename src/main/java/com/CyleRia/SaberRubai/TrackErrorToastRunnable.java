/*
 * Removes loading dialog 3 from the Audio146413 activity first, then shows a long toast saying the
 * track info could not be fetched.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

final class TrackErrorToastRunnable implements Runnable {

    private final Audio146413 activity;

    TrackErrorToastRunnable(final Audio146413 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
