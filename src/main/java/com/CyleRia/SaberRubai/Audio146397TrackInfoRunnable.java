/*
 * Shows details for an item that has no track info. It removes dialog 3, resets the owner's track
 * info and calls updateTrackInfoDialog before any new field is set. It then takes title and detail
 * from the item and sets artist, album, year and shoutcast to empty strings. Finally it prepares
 * the fields, sets showingTrackInfo and shows dialog 2.
 */
package com.CyleRia.SaberRubai;

final class Audio146397TrackInfoRunnable implements Runnable
{
   Audio146397TrackInfoRunnable(Audio146397 audio, AudioItem item)
   {
      owner = audio;
      details = item;
   }

   @Override
   public void run()
   {
      owner.removeDialog(3);
      owner.resetTrackInfo();
      owner.updateTrackInfoDialog();

      // Populate the details display.
      owner.trackInfoTitle = details.getTitle();
      owner.trackInfoArtist = "";
      owner.trackInfoAlbum = "";
      owner.trackInfoYear = "";
      owner.trackInfoShoutcast = "";
      owner.trackInfoDetail = details.getDescription();
      owner.prepareTrackInfoFields();
      owner.showingTrackInfo = true;
      owner.showDialog(2);
   }

   final Audio146397 owner;
   final AudioItem details;
}
