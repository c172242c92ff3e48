/*
 * Runnable that refreshes playback progress from the owner's audio service and does nothing while
 * that service is null. With a seek bar, it sets the bar and the current-time text from the
 * service position and reposts itself one second later while playing. Without a seek bar, it calls
 * updateProgressTimer once and does not repost.
 */
package com.CyleRia.SaberRubai;

import java.util.concurrent.TimeUnit;

final class Audio146397ProgressUpdater implements Runnable
{
   Audio146397ProgressUpdater(Audio146397 audio)
   {
      owner = audio;
   }

   @Override
   public void run()
   {
      if (owner.audioService != null)
      {
         // Try to update the progress bar, if available.
         if (owner.seekBar != null)
         {
            final int pos = owner.audioService.getPosition();
            // A position of -1 has no time to format, so the text falls back to 0:00.
            if (pos != -1)
            {
               owner.seekBar.setProgress(pos);
               owner.setTimeCurrent(Audio146397.formatTime(pos));
            }
            else
            {
               // The -1 is still handed to the seek bar, which clamps progress to its range.
               owner.seekBar.setProgress(pos);
               owner.setTimeCurrent("0:00");
            }

            // Keep updating every second while playing.
            if (owner.audioService.isPlaying())
               owner.seekBar.postDelayed(owner.positionUpdater, TimeUnit.SECONDS.toMillis(1));
         }
         else
         {
            owner.updateProgressTimer();
         }
      }
   }

   final Audio146397 owner;
}
