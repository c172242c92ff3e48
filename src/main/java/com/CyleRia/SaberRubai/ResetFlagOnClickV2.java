package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

// Class: ResetFlagOnClickV2
// Purpose: Implements the onClick callback to reset the track info flag
//          when a button in the track info dialog is clicked.

final class ResetFlagOnClickV2 implements DialogInterface.OnClickListener {

   // region Private Fields

   private final Audio146417 activity;

   // endregion

   // region Constructors

   ResetFlagOnClickV2 (
      Audio146417 activity
   ) {
      this.activity = activity;
   }

   // endregion

   // region Public Methods

   public final void onClick (
      DialogInterface dialog,
      int which
   ) {
      // Any button clears the flag, since which is ignored, so adding buttons to the dialog needs
      // no change here.
      activity.showingTrackInfo = false;
   }

   // endregion

}
