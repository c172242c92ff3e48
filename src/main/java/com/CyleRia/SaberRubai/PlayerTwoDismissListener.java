/*
 * A click on any dialog button clears showingTrackInfo. The which argument is ignored, so every
 * button has the same effect.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class PlayerTwoDismissListener implements
    DialogInterface.OnClickListener {
  final Audio146408 activity;

  PlayerTwoDismissListener(Audio146408 activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.showingTrackInfo = false;
  }
}
