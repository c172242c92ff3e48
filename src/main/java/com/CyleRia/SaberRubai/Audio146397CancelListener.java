/*
 * Sets Audio146397's showingTrackInfo to false when the dialog is cancelled.
 * Audio146397ClickListener does the same when a button closes it.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

/**
 * The track info dialog closed with back: the dialog is no longer showing.
 */
final class Audio146397CancelListener implements DialogInterface.OnCancelListener
{
   Audio146397CancelListener(Audio146397 audio)
   {
      owner = audio;
   }

   @Override
   public void onCancel(DialogInterface dialog)
   {
      owner.showingTrackInfo = false;
   }

   final Audio146397 owner;
}
