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
      activity.showMetadata(item, result);
      // updateTrackView runs after showMetadata so the view shows the new metadata.
      activity.updateTrackView();
      activity.showingTrackInfo = true;
      activity.showDialog(2);

      // Full track info is requested by item key only after the metadata dialog is already shown.
      activity.loadTrackInfo(item.getKey());

   }

   // endregion

}
