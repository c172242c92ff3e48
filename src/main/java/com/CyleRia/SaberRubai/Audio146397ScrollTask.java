/*
 * Reads owner.trackInfoScrollY at run time, not when the task is built, and scrolls the view to
 * that offset with x fixed at 0.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

/**
 * Puts the track info text back at the offset the owner kept for it.
 */
final class Audio146397ScrollTask implements Runnable
{
   Audio146397ScrollTask(Audio146397 audio, ScrollView scroll)
   {
      owner = audio;
      view = scroll;
   }

   @Override
   public void run()
   {
      view.scrollTo(0, owner.trackInfoScrollY);
   }

   final Audio146397 owner;
   final ScrollView view;
}
