/*
 * Runnable that removes dialog 3 and shows a long toast saying track info could not be got, with
 * Audio146426 as context.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

final class ShowTrackInfoErrorTask3 implements Runnable {
    private final Audio146426 activity;

    ShowTrackInfoErrorTask3(Audio146426 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
