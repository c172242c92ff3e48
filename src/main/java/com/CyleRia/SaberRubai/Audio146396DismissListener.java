/*
 * Cancel listener that clears the owner's showingTrackInfo flag when the dialog is cancelled, with
 * the same effect as the click listener.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class Audio146396DismissListener implements DialogInterface.OnCancelListener
{
   Audio146396DismissListener(Audio146396 audio)
   {
      owner = audio;
   }

   @Override
   public void onCancel(DialogInterface dialog)
   {
      owner.showingTrackInfo = false;
   }

   final Audio146396 owner;
}
