package com.CyleRia.SaberRubai;

// Class: ShowTrackDialogTaskV3
// Purpose: Posted to the GUI thread to show the track info dialog
//          with metadata already extracted from the stream.

final class ShowTrackDialogTaskV3 implements Runnable {

   // region Private Fields

   private final Audio146418 activity;
   private final AudioItem item;
   private final ShoutcastMetadata result;

   // endregion

   // region Constructors

   ShowTrackDialogTaskV3 (
      Audio146418 activity,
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
      activity.setTrackInfo(item, result);
      // The dialog's scroll starts at the top for the new metadata.
      activity.trackInfoScrollY = 0;
      activity.showingTrackInfo = true;
      activity.showDialog(2);

   }

   // endregion

}
