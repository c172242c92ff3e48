package com.CyleRia.SaberRubai;

// Class: ShowTrackInfoTaskV2
// Purpose: Posted to the GUI thread to show the track info dialog
//          populated with track info.

final class ShowTrackInfoTaskV2 implements Runnable {

   // region Private Fields

   private final Audio146417 activity;
   private final AudioItem item;

   // endregion

   // region Constructors

   ShowTrackInfoTaskV2 (
      Audio146417 activity,
      AudioItem item
   ) {
      this.activity = activity;
      this.item = item;
   }

   // endregion

   // region Public Methods

   // Method 1: run()
   public final void run () {

      activity.removeDialog(3);
      activity.hideProgress();

      // The pending item is cleared first, then the fields are filled over an earlier track's.
      activity.pendingItem = null;

      activity.trackInfoTitle = item.getTitle();
      // Only title and description are taken from the item; the other fields are set to empty strings.
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.getDescription();
      activity.trackInfoScrollY = 0;
      activity.showingTrackInfo = true;
      activity.showDialog(2);

   }

   // endregion

}
