/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

final class NoItemRunnable implements Runnable
{
    final Audio146421 audio;

    NoItemRunnable(Audio146421 owner)
    {
        audio = owner;
    }

    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
