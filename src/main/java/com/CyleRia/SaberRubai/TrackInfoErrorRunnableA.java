/*
 * Dismisses dialog 3 on Audio146418, then shows a long toast saying the track info could not be
 * obtained.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

final class TrackInfoErrorRunnableA implements Runnable {
  TrackInfoErrorRunnableA(Audio146418 activity) {
    audio = activity;
  }

  @Override
  public final void run() {
    audio.removeDialog(3);
    Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }

  final Audio146418 audio;
}
