/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

final class PlayerTwoToastRunnable implements Runnable {
  final Audio146408 activity;

  PlayerTwoToastRunnable(Audio146408 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
        .show();
  }
}
