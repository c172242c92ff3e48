package com.CyleRia.SaberRubai;

// Class: TrackInfoCallbackV2
// Purpose: Provides callback method for processing track info on GUI thread.

final class TrackInfoCallbackV2 implements TrackInfoCallback2 {

   // region Private Fields

   private final Audio146417 activity;
   private final AudioItem item;

   // endregion

   // region Constructors

   TrackInfoCallbackV2 (
      Audio146417 activity,
      AudioItem item
   ) {
      this.activity = activity;
      this.item = item;
   }

   // endregion

   // region Public Methods

   @Override
   public final void onTrackInfo (
      TrackInfo info
   ) {

      // The dialog and progress indicator are cleared before the info dialog is shown.
      activity.removeDialog (3);
      activity.hideProgress();

      activity.trackInfoTitle = item.getTitle();
      // A null info still shows the dialog, with artist, album and year set to empty strings.
      if (info != null) {
         activity.trackInfoArtist = info.getArtist();
         activity.trackInfoAlbum = info.getAlbum();
         activity.trackInfoYear = info.getYear();
      } else {
         activity.trackInfoArtist = "";
         activity.trackInfoAlbum = "";
         activity.trackInfoYear = "";
      }
      // The Shoutcast field is always blanked on this path.
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.getDescription();
      activity.trackInfoScrollY = 0;
      activity.showingTrackInfo = true;
      // Here the pending item is cleared after the fields are filled; ShowTrackInfoTaskV2 clears it
      // before filling them.
      activity.pendingItem = null;
      activity.showDialog (2);

   } // onTrackInfo

   // endregion

}
