/*
 * Only drags made by the user act, and only while the owner has a service.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

/**
 * A drag by the user seeks the service, when it holds the owner's playlist, and shows the time
 * under the thumb.
 */
final class Audio146396SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
   Audio146396SeekBarListener(Audio146396 audio)
   {
      owner = audio;
   }

   @Override
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
   {
      if (fromUser && (owner.audioService != null))
      {
         // When the service holds another playlist, the drag changes only the shown time and
         // playback stays where it is.
         if (owner.isPlayingCurrentPlaylist())
            owner.audioService.seekTo(progress);

         // The bar's progress is passed to TimeFormatter.format as it stands, so the label follows
         // the thumb during the drag.
         owner.setTimeCurrent(TimeFormatter.format(progress));
      }
   }

   @Override
   public void onStartTrackingTouch(SeekBar seekBar)
   {
   }

   @Override
   public void onStopTrackingTouch(SeekBar seekBar)
   {
   }

   final Audio146396 owner;
}
