/*
 * When any button of the dialog it listens to is clicked, clears the player's showingTrackInfo
 * flag; which button was clicked is ignored.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class DialogOkListener2 implements DialogInterface.OnClickListener {
  final Audio146390 player;

  DialogOkListener2(final Audio146390 player) {
    this.player = player;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    this.player.showingTrackInfo = false;
  }
}
