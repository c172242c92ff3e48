/*
 * Runnable that flips the owner's current-time view between visible and invisible on each run,
 * using the owner's hasPendingRefresh flag as the blink phase; it does nothing while the view is
 * null.
 */
package com.CyleRia.SaberRubai;

import android.view.View;

final class Audio146397BlinkTask implements Runnable
{
   Audio146397BlinkTask(Audio146397 audio)
   {
      owner = audio;
   }

   @Override
   public void run()
   {
      if (owner.timeCurrentView != null)
      {
         if (owner.hasPendingRefresh)
            owner.timeCurrentView.setVisibility(View.VISIBLE);
         else
            owner.timeCurrentView.setVisibility(View.INVISIBLE);

         // Toggle it.
         owner.hasPendingRefresh = !owner.hasPendingRefresh;
      }
   }

   final Audio146397 owner;
}
