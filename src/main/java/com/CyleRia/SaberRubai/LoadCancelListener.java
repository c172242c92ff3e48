/*
 * When the dialog is cancelled while a track-load task exists, cancels that task with
 * interruption, resets load and track-info state, and removes dialog 3.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
  final Audio146390 player;

  LoadCancelListener(final Audio146390 player) {
    this.player = player;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {
    if (this.player.trackLoadTask != null) {
      this.player.trackLoadTask.cancel(true);
      this.player.resetTrackLoad();
      this.player.clearTrackInfo();
      this.player.removeDialog(3);
    }
  }
}
