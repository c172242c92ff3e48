package com.CyleRia.SaberRubai;

import android.view.View;

// Class: BlinkIndicatorTaskV3
// Purpose: Runnable for toggling the visibility state of the
//          time display for alternating show/hide blink flashing.

final class BlinkIndicatorTaskV3 implements Runnable {

   // region Private Fields

   private final Audio146418 activity;

   // endregion

   // region Constructors

   BlinkIndicatorTaskV3 (
      Audio146418 activity
   ) {
      this.activity = activity;
   }

   // endregion

   // region Public Methods

   // Method 1: run
   // Purpose: Switches show/hide visibility of the time view.
   public final void run () {

      // A null view skips the toggle, so the blink phase does not advance.
      if (activity.timeCurrentView != null) {

         // Each run applies the flag and then flips it, so calls alternate between visible and
         // invisible; INVISIBLE keeps the layout space.
         if (activity.blinkVisible) {
            activity.timeCurrentView.setVisibility (View.VISIBLE);
         } else {
            activity.timeCurrentView.setVisibility (View.INVISIBLE);
         }

         activity.blinkVisible = !activity.blinkVisible;

      }

   } // run

   // endregion

}
