/*
 * Closes dialog 3 and shows a long toast saying the track info could not be loaded.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	private final Audio146382 audio;

	TrackInfoErrorRunnable(Audio146382 audio) {
		this.audio = audio;
	}

	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
