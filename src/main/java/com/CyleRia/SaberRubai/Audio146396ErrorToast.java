/*
 * Runnable that removes dialog 3 and then shows a long toast with the unable_to_get_track_info
 * string, using the owner as the Context.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

final class Audio146396ErrorToast implements Runnable
{
   Audio146396ErrorToast(Audio146396 audio)
   {
      owner = audio;
   }

   @Override
   public void run()
   {
      owner.removeDialog(3);
      Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }

   final Audio146396 owner;
}
