/*
 * For Audio146391, removes loading dialog 3 and shows a long toast that the track info could not
 * be fetched.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable
{

    final Audio146391 activity;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    TrackInfoErrorRunnable3(Audio146391 activity)
    {
        this.activity = activity;
    }

}
