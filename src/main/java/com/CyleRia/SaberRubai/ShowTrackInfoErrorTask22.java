/*
 * Runnable that removes dialog 3 and shows a long toast saying track info could not be got, using
 * Audio146427 as context.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

final class ShowTrackInfoErrorTask22 implements Runnable {
    private final Audio146427 activity;

    ShowTrackInfoErrorTask22(Audio146427 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
