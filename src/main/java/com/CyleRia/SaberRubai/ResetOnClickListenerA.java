/*
 * Any button click on the attached dialog clears showingTrackInfo on Audio146418, whatever
 * buttonId is.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class ResetOnClickListenerA implements DialogInterface.OnClickListener {
  ResetOnClickListenerA(Audio146418 activity) {
    audio = activity;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int buttonId) {
    audio.showingTrackInfo = false;
  }

  final Audio146418 audio;
}
