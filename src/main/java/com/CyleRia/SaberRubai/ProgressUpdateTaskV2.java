package com.CyleRia.SaberRubai;

// Class: ProgressUpdateTaskV2
// Purpose: Runnable for updating the seek bar progress and elapsed time from
//          the audio service position, repeated every second while playing.

final class ProgressUpdateTaskV2 implements Runnable {

   // region Private Fields

   private final Audio146417 activity;

   // endregion

   // region Constructors

   ProgressUpdateTaskV2 (
      Audio146417 activity
   ) {
      this.activity = activity;
   }

   // endregion

   // region Public Methods

   // Method 1: run
   // Purpose: Updates the seek bar progress from the audio service position.
   public final void run () {

      if (activity.audioService != null) {

         if (activity.seekBar != null) {

            int position = activity.audioService.getPosition();

            // Position -1 shows 0:00 instead of a formatted time.
            if (position != -1) {
               activity.seekBar.setProgress (position);
               activity.setCurrentTime (TimeFormatter.format (position));
            } else {
               activity.seekBar.setProgress (position);
               activity.setCurrentTime ("0:00");
            }

            // progressRunnable is posted again after 1000 ms only while playing; otherwise updates
            // stop until something posts it again.
            if (activity.audioService.isPlaying()) {
               activity.seekBar.postDelayed (activity.progressRunnable, 1000L);
            }

         } else {
            // Without a seek bar, updatePlayPauseButtons runs instead and nothing is rescheduled.
            activity.updatePlayPauseButtons (activity.audioService.isPlaying());
         }

      }

   } // run

   // endregion

}
