package com.CyleRia.SaberRubai;

import android.view.View;

// Class: BlinkIndicatorTaskV2
// Purpose: Runnable for toggling the visibility state of the
//          time display for alternating show/hide blink flashing.

final class BlinkIndicatorTaskV2 implements Runnable {

   // region Private Fields

   private final Audio146417 activity;

   // endregion

   // region Constructors

   BlinkIndicatorTaskV2 (
      Audio146417 activity
   ) {
      this.activity = activity;
   }

   // endregion

   // region Public Methods

   // Method 1: run
   // Purpose: Switches show/hide visibility of the time view.
   public final void run () {

      // A null view skips the toggle, so the blink phase does not advance.
      if (activity.currentTimeView != null) {

         // Each run applies the flag and then flips it, so calls alternate between visible and
         // invisible; INVISIBLE keeps the layout space.
         if (activity.infoEnabled) {
            activity.currentTimeView.setVisibility (View.VISIBLE);
         } else {
            activity.currentTimeView.setVisibility (View.INVISIBLE);
         }

         activity.infoEnabled = !activity.infoEnabled;

      }

   } // run

   // endregion

}
