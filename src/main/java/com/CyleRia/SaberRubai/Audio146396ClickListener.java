/*
 * Handles a click on any dialog button by clearing the owner's showingTrackInfo flag, so the
 * details are no longer marked as shown.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class Audio146396ClickListener implements DialogInterface.OnClickListener
{
   Audio146396ClickListener(Audio146396 audio)
   {
      owner = audio;
   }

   @Override
   public void onClick(DialogInterface dialog, int id)
   {
      owner.showingTrackInfo = false;
   }

   final Audio146396 owner;
}
