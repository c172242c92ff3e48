/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

final class TrackInfoErrorTask2 implements Runnable
{
final Audio146393 audio;
TrackInfoErrorTask2(Audio146393 audio)	{ this.audio = audio; }

@Override
public final void run()
{
	audio.removeDialog(3);
	Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
}
}
