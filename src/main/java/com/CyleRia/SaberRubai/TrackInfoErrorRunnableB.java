/*
 * Dismisses dialog 3 on Audio146419, then shows a long toast saying the track info could not be
 * obtained.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

final class TrackInfoErrorRunnableB implements Runnable {
  TrackInfoErrorRunnableB(Audio146419 activity) {
    audio = activity;
  }

  @Override
  public final void run() {
    audio.removeDialog(3);
    Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }

  final Audio146419 audio;
}
