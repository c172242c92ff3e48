/*
 * Every button clears Audio146397's showingTrackInfo, because onClick ignores which button was
 * pressed. A cancel takes the matching path in Audio146397CancelListener.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

/**
 * The track info dialog's OK button: the dialog is no longer showing.
 */
final class Audio146397ClickListener implements DialogInterface.OnClickListener
{
   Audio146397ClickListener(Audio146397 audio)
   {
      owner = audio;
   }

   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      owner.showingTrackInfo = false;
   }

   final Audio146397 owner;
}
