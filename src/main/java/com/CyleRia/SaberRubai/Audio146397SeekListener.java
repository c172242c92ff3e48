package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

/**
 * Progress values go straight to seekTo and formatTime, so the seek bar must use the same units as
 * the service position. Touch start and stop are ignored.
 */
final class Audio146397SeekListener implements SeekBar.OnSeekBarChangeListener
{
   Audio146397SeekListener(Audio146397 audio)
   {
      owner = audio;
   }

   @Override
   public void onProgressChanged(SeekBar seek, int progress, boolean fromUser)
   {
      // Only react to changes made by the user.
      if (fromUser && (owner.audioService != null))
      {
         // Seek only if the service plays this playlist; always update the time view.
         if (owner.isPlayingCurrentPlaylist())
            owner.audioService.seekTo(progress);
         owner.setTimeCurrent(Audio146397.formatTime(progress));
      }
      return;
   }

   @Override
   public void onStartTrackingTouch(SeekBar seek)
   {
      return;
   }

   @Override
   public void onStopTrackingTouch(SeekBar seek)
   {
      return;
   }

   final Audio146397 owner;
}
