package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

// Class: CancelTaskOnCancelV1
// Purpose: Implements the onCancel callback to cancel the async info task
//          when the progress dialog is dismissed.

final class CancelTaskOnCancelV1 implements DialogInterface.OnCancelListener {

   // region Private Fields

   private final Audio146416 activity;

   // endregion

   // region Constructors

   CancelTaskOnCancelV1 (
      Audio146416 activity
   ) {
      this.activity = activity;
   }

   // endregion

   // region Public Methods

   // Method 1: onCancel()
   public final void onCancel (
      DialogInterface dialog
   ) {

      // Null means no info task exists, so nothing is reset and no dialog is removed; cancel(true)
      // may also interrupt a running task.
      if (activity.infoTask != null) {
         activity.infoTask.cancel(true);
         activity.pendingTrack = null;
         activity.hideProgress();
         activity.removeDialog(3);
      }

   }

   // endregion

}
