/*
 * As a Runnable, this drops dialog 3, fills the owner's track info from the item and stream
 * figures, sets its scroll to the top, marks it showing, and then opens dialog 2.
 */
package com.CyleRia.SaberRubai;

/**
 * Replaces dialog 3 with dialog 2, filled from the item and the stream's Shoutcast figures.
 */
final class Audio146396MetadataRunnable implements Runnable
{
   Audio146396MetadataRunnable(Audio146396 audio, AudioItem item, ShoutcastMetadata metadata)
   {
      owner = audio;
      details = item;
      figures = metadata;
   }

   @Override
   public void run()
   {
      owner.removeDialog(3);
      owner.setTrackInfo(details, figures);
      owner.trackInfoScrollY = 0;
      owner.showingTrackInfo = true;
      owner.showDialog(2);
   }

   final Audio146396 owner;
   final AudioItem details;
   final ShoutcastMetadata figures;
}
