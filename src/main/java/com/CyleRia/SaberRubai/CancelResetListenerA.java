/*
 * Cancelling the attached dialog clears showingTrackInfo on Audio146418, so the track info no
 * longer counts as showing.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class CancelResetListenerA implements DialogInterface.OnCancelListener {
  CancelResetListenerA(Audio146418 activity) {
    audio = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface) {
    audio.showingTrackInfo = false;
  }

  final Audio146418 audio;
}
