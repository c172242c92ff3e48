package com.CyleRia.SaberRubai;

// Class: ShowTrackDialogTaskV2
// Purpose: Posted to the GUI thread to show the track info dialog
//          with metadata already extracted from the stream.

final class ShowTrackDialogTaskV2 implements Runnable {

   // region Private Fields

   private final Audio146417 activity;
   private final AudioItem item;
   private final ShoutcastMetadata result;

   // endregion

   // region Constructors

   ShowTrackDialogTaskV2 (
      Audio146417 activity,
      AudioItem item,
      ShoutcastMetadata result
   ) {
      this.activity = activity;
      this.item = item;
      this.result = result;
   }

   // endregion

   // region Public Methods

   // Method 1: run()
   public final void run () {

      activity.removeDialog(3);
      activity.showMetadata(item, result);
      // The scroll position is reset after showMetadata so the new metadata shows from the top.
      activity.trackInfoScrollY = 0;
      activity.showingTrackInfo = true;
      activity.showDialog(2);

   }

   // endregion

}
