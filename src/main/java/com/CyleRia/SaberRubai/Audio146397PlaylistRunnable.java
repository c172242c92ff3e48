package com.CyleRia.SaberRubai;

/**
 * Shows track info for the item with its loaded metadata.
 */
final class Audio146397PlaylistRunnable implements Runnable
{
   Audio146397PlaylistRunnable(Audio146397 audio, AudioItem item, ShoutcastMetadata metadata)
   {
      owner = audio;
      details = item;
      result = metadata;
   }

   @Override
   public void run()
   {
      owner.removeDialog(3);

      // Populate the details display.
      owner.updateTrackInfo(details, result);
      owner.prepareTrackInfoFields();
      owner.showingTrackInfo = true;
      owner.showDialog(2);
   }

   final Audio146397 owner;
   final AudioItem details;
   final ShoutcastMetadata result;
}
