package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

// Class: CancelTaskOnCancelV2
// Purpose: Implements the onCancel callback to cancel the async metadata task
//          when the progress dialog is dismissed.

final class CancelTaskOnCancelV2 implements DialogInterface.OnCancelListener {

   // region Private Fields

   private final Audio146417 activity;

   // endregion

   // region Constructors

   CancelTaskOnCancelV2 (
      Audio146417 activity
   ) {
      this.activity = activity;
   }

   // endregion

   // region Public Methods

   // Method 1: onCancel()
   public final void onCancel (
      DialogInterface dialog
   ) {

      // Null means no metadata task exists, so nothing is reset and no dialog is removed;
      // cancel(true) may also interrupt a running task.
      if (activity.metadataTask != null) {
         activity.metadataTask.cancel(true);
         activity.pendingItem = null;
         activity.hideProgress();
         activity.removeDialog(3);
      }

   }

   // endregion

}
