package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

// Class: ProgressSeekListenerV2
// Purpose: Implements the OnSeekBarChangeListener callbacks
//          to seek the audio service when the user drags the seek bar.

final class ProgressSeekListenerV2 implements SeekBar.OnSeekBarChangeListener {

   // region Private Fields

   private final Audio146417 activity;

   // endregion

   // region Constructors

   ProgressSeekListenerV2 (
      Audio146417 activity
   ) {
      this.activity = activity;
   }

   // endregion

   // region Public Methods

   // Method 1: onProgressChanged()
   public final void onProgressChanged (
      SeekBar seekBar,
      int progress,
      boolean fromUser
   ) {

      // Only user drags act; setProgress calls from the update task pass fromUser false, so they
      // never trigger a seek.
      if (fromUser && (activity.audioService != null)) {

         if (activity.isPlayingOurPlaylist()) {
            activity.audioService.seekTo (progress);
         }

         // The time label follows the drag even when another playlist is playing; only the seek is
         // skipped then.
         activity.setCurrentTime (TimeFormatter.format (progress));

      }

   }

   // Method 2: onStartTrackingTouch()
   public final void onStartTrackingTouch (
      SeekBar seekBar
   ) {
   }

   // Method 3: onStopTrackingTouch()
   public final void onStopTrackingTouch (
      SeekBar seekBar
   ) {
   }

   // endregion

}
