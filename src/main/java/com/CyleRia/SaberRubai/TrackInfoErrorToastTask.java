package com.CyleRia.SaberRubai;

import android.widget.Toast;

// Class: TrackInfoErrorToastTask
// Purpose: Posted to the GUI thread to show an error toast
//          when track info cannot be retrieved.

final class TrackInfoErrorToastTask implements Runnable {

   // region Private Fields

   private final Audio146417 activity;

   // endregion

   // region Constructors

   TrackInfoErrorToastTask (
      Audio146417 activity
   ) {
      this.activity = activity;
   }

   // endregion

   // region Public Methods

   // Method 1: run()
   public final void run () {

      // Dialog 3 is removed first so the toast is shown without it.
      activity.removeDialog (3);

      // Uses LENGTH_LONG, with text from the unable_to_get_track_info string resource.
      Toast.makeText (activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
           .show();

   }

   // endregion

}
