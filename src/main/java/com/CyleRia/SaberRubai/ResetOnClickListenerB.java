/*
 * Any button click on the attached dialog clears showingTrackInfo on Audio146419, whatever
 * buttonId is.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class ResetOnClickListenerB implements DialogInterface.OnClickListener {
  ResetOnClickListenerB(Audio146419 activity) {
    audio = activity;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int buttonId) {
    audio.showingTrackInfo = false;
  }

  final Audio146419 audio;
}
