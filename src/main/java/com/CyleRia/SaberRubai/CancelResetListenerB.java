/*
 * Cancelling the attached dialog clears showingTrackInfo on Audio146419, so the track info no
 * longer counts as showing.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class CancelResetListenerB implements DialogInterface.OnCancelListener {
  CancelResetListenerB(Audio146419 activity) {
    audio = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface) {
    audio.showingTrackInfo = false;
  }

  final Audio146419 audio;
}
