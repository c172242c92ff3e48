/*
 * Closes loading dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

final class TrackInfoErrorNotifyRunnable implements Runnable
{

    final Audio146392 activity;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    TrackInfoErrorNotifyRunnable(Audio146392 activity)
    {
        this.activity = activity;
    }

}
