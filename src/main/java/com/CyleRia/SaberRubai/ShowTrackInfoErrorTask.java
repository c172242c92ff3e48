/*
 * Removes dialog id 3 and shows a long toast saying the track info could not be fetched.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

final class ShowTrackInfoErrorTask implements Runnable {
	final Audio146429 audio;
	ShowTrackInfoErrorTask(Audio146429 audin) {
		audio = audin;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
