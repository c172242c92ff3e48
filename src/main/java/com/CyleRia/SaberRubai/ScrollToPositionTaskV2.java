package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

// Class: ScrollToPositionTaskV2
// Purpose: Posted to the GUI thread to scroll a ScrollView to the
//          saved track info scroll position after the view is laid out.

final class ScrollToPositionTaskV2 implements Runnable {

   // region Private Fields

   private final Audio146417 activity;
   private final ScrollView scrollView;

   // endregion

   // region Constructors

   ScrollToPositionTaskV2 (
      Audio146417 activity,
      ScrollView scrollView
   ) {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   // endregion

   // region Public Methods

   // Method 1: run()
   public final void run () {
      // trackInfoScrollY is read when this runs, not when it is posted, so later updates are used;
      // x is always 0.
      scrollView.scrollTo(0, activity.trackInfoScrollY);
   }

   // endregion

}
