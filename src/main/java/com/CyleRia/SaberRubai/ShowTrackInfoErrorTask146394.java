/*
 * The Audio146394 screen serves as the toast's Context; removeDialog drops the managed dialog, so
 * a later showDialog(3) builds it anew.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

/**
 * With no item to look up, dialog 3 goes away and a toast says the track info could not be got.
 */
final class ShowTrackInfoErrorTask146394 implements Runnable
{
final Audio146394 audio;

ShowTrackInfoErrorTask146394(Audio146394 audio) { this.audio = audio; }

@Override
public final void run()
{
	audio.removeDialog(3);
	Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
}
}
