/*
 * Runnable that scrolls the given ScrollView to the owner's trackInfoScrollY with x fixed at 0;
 * the offset is read when the runnable runs, not when it is built.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class Audio146396ScrollRunnable implements Runnable
{
   Audio146396ScrollRunnable(Audio146396 audio, ScrollView view)
   {
      owner = audio;
      scrollView = view;
   }

   @Override
   public void run()
   {
      scrollView.scrollTo(0, owner.trackInfoScrollY);
   }

   final Audio146396 owner;
   final ScrollView scrollView;
}
