/*
 * Removes dialog 3, then shows the unable_to_get_track_info message as a long toast, with the
 * player as context.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {
  final Audio146390 player;

  TrackInfoErrorRunnable2(final Audio146390 player) {
    this.player = player;
  }

  @Override
  public final void run() {
    this.player.removeDialog(3);
    Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
  }
}
