/*
 * Shows details for an item that has no track info. It removes dialog 3 and clears the metadata
 * task and the pending item. It then takes title and description from the item and sets artist,
 * album, year and shoutcast to empty strings. Finally it resets the scroll offset to 0, sets
 * showingTrackInfo and shows dialog 2.
 */
package com.CyleRia.SaberRubai;

final class Audio146396TrackInfoRunnable implements Runnable
{
   Audio146396TrackInfoRunnable(Audio146396 audio, AudioItem item)
   {
      owner = audio;
      details = item;
   }

   @Override
   public void run()
   {
      owner.removeDialog(3);
      owner.metadataTask = null;
      owner.pendingTrackItem = null;

      // Populate the details display.
      owner.trackInfoTitle = details.getTitle();
      owner.trackInfoArtist = "";
      owner.trackInfoAlbum = "";
      owner.trackInfoYear = "";
      owner.trackInfoShoutcast = "";
      owner.trackInfoDescription = details.getDescription();
      owner.trackInfoScrollY = 0;
      owner.showingTrackInfo = true;
      owner.showDialog(2);
   }

   final Audio146396 owner;
   final AudioItem details;
}
