package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

// Class: ResetFlagOnCancelV1
// Purpose: Implements the onCancel callback to reset the track info flag
//          when the track info dialog is dismissed via cancel (e.g. pressing back).

final class ResetFlagOnCancelV1 implements DialogInterface.OnCancelListener {

   // region Private Fields

   private final Audio146416 activity;

   // endregion

   // region Constructors

   ResetFlagOnCancelV1 (
      Audio146416 activity
   ) {
      this.activity = activity;
   }

   // endregion

   // region Public Methods

   public final void onCancel (
      DialogInterface dialog
   ) {
      // Cancelling the dialog skips the button click listener, so this listener must clear the
      // flag too, or it stays true after the dialog is gone.
      activity.showingTrackInfo = false;
   }

   // endregion

}
