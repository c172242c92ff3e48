/*
 * Cancelling the dialog clears showingTrackInfo, so the activity no longer treats track info as on
 * screen.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class PlayerTwoCancelListener implements DialogInterface.OnCancelListener {
  final Audio146408 activity;

  PlayerTwoCancelListener(Audio146408 activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    activity.showingTrackInfo = false;
  }
}
