package com.CyleRia.SaberRubai;

// Class: TrackErrorCallbackV2
// Purpose: Provides callback methods for handling metadata loading results and associated errors.

final class TrackErrorCallbackV2 implements TrackLoadListener {

   // region Private Fields

   private final Audio146417 activity;
   private final AudioItem item;

   // endregion

   // region Constructors

   TrackErrorCallbackV2 (
      Audio146417 activity,
      AudioItem item
   ) {
      this.activity = activity;
      this.item = item;
   }

   // endregion

   // region Public Methods

   @Override
   public final void onLoaded (
      ShoutcastMetadata info
   ) {
      // The item is passed along with the metadata so the activity knows which track it belongs
      // to.
      activity.postTrackInfo (item, info);
   }

   // Method 1: onError
   // Purpose: Callback for processing a failed load operation.
   @Override
   public final void onError (
      String url,
      int errorCode
   ) {

      String message = "onError: " + errorCode + " for: " + url;
      // Only codes -3 and -1 record the URL; other codes change nothing, and lastBadHtml holds
      // only the latest URL.
      switch (errorCode) {
         case -3:
         case -1:
            // Remember the URL that failed to load
            activity.lastBadHtml = url;
            break;
      }

   } // onError

   // endregion

}
