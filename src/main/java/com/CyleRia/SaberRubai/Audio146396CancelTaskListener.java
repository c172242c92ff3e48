/*
 * When the dialog is cancelled while a metadata task exists, calls cancel(true) on that task,
 * forgets the pending track and the task, and removes dialog 3.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class Audio146396CancelTaskListener implements DialogInterface.OnCancelListener
{
   Audio146396CancelTaskListener(Audio146396 audio)
   {
      owner = audio;
   }

   @Override
   public void onCancel(DialogInterface dialog)
   {
      if (owner.metadataTask != null)
      {
         owner.metadataTask.cancel(true);
         owner.pendingTrackItem = null;
         owner.metadataTask = null;
         owner.removeDialog(3);
      }
   }

   final Audio146396 owner;
}
