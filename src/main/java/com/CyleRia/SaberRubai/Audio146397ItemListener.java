/*
 * Track-load callback bound to one audio item. A successful load passes the owner, the item and
 * the metadata to the static Audio146397.showMetadata. Error codes -3 and -1 store the failing url
 * in the owner's lastErrorHtml, and other codes are ignored.
 */
package com.CyleRia.SaberRubai;

final class Audio146397ItemListener implements TrackLoadListener
{
   Audio146397ItemListener(Audio146397 audio, AudioItem item)
   {
      owner = audio;
      details = item;
   }

   @Override
   public void onLoaded(ShoutcastMetadata metadata)
   {
      Audio146397.showMetadata(owner, details, metadata);
   }

   @Override
   public void onError(String url, int errorCode)
   {
      String msg = "onError: " + errorCode + " for: " + url;

      switch (errorCode)
      {
         // Case -3 has no break, so it runs into case -1 and both codes store the url.
         case -3:
         {
            // fall through
         }

         case -1:
         {
            owner.lastErrorHtml = url;
            break;
         }
      }
   }

   final Audio146397 owner;
   final AudioItem details;
}
