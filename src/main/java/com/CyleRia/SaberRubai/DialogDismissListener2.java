/*
 * When the dialog it listens to is cancelled, clears the player's showingTrackInfo flag so track
 * info no longer counts as showing.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class DialogDismissListener2 implements DialogInterface.OnCancelListener {
  final Audio146390 player;

  DialogDismissListener2(final Audio146390 player) {
    this.player = player;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {
    this.player.showingTrackInfo = false;
  }
}
