/*
 * When a metadataTask is running, cancelling stops it with interruption allowed, clears
 * pendingItem and the task, and removes dialog 3. With no task, the cancel changes nothing.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

/**
 * Closing the "getting track info" dialog stops the fetch, so its result never shows.
 */
final class Audio146397CancelTaskListener implements DialogInterface.OnCancelListener
{
   Audio146397CancelTaskListener(Audio146397 audio)
   {
      owner = audio;
   }

   @Override
   public void onCancel(DialogInterface dialog)
   {
      if (owner.metadataTask != null)
      {
         owner.metadataTask.cancel(true);
         owner.pendingItem = null;
         owner.metadataTask = null;
         owner.removeDialog(3);
      }
   }

   final Audio146397 owner;
}
