/*
 * Callback for a track info lookup on one audio item. It removes dialog 3, resets the owner's
 * track info, and then fills title, artist, album, year and detail. Artist, album and year are set
 * to empty strings when info is null. After prepareTrackInfoFields it sets showingTrackInfo and
 * calls updateTrackInfoDialog, then shows dialog 2.
 */
package com.CyleRia.SaberRubai;

final class Audio146397TrackInfoListener implements TrackInfoCallback2
{
   Audio146397TrackInfoListener(Audio146397 audio, AudioItem item)
   {
      owner = audio;
      details = item;
   }

   @Override
   public void onTrackInfo(TrackInfo info)
   {
      owner.removeDialog(3);

      // Clear out the previous track's stuff.
      owner.resetTrackInfo();

      // Populate the details display.
      owner.trackInfoTitle = details.getTitle();

      if (info != null)
      {
         owner.trackInfoArtist = info.getArtist();
         owner.trackInfoAlbum = info.getAlbum();
         owner.trackInfoYear = info.getYear();
      }
      else
      {
         owner.trackInfoArtist = "";
         owner.trackInfoAlbum = "";
         owner.trackInfoYear = "";
      }

      owner.trackInfoShoutcast = "";
      owner.trackInfoDetail = details.getDescription();
      owner.prepareTrackInfoFields();
      owner.showingTrackInfo = true;
      owner.updateTrackInfoDialog();
      owner.showDialog(2);
   }

   final Audio146397 owner;
   final AudioItem details;
}
