/*
 * Closes dialog 3 on Audio146399 and shows a long toast saying that track info could not be
 * obtained.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

final class TrackInfoErrorTask3 implements Runnable {
    final Audio146399 activity;

    TrackInfoErrorTask3(Audio146399 activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
