/*
 * Shows track info built only from the item's title and description. It blanks artist, album, year
 * and shoutcast text, and clears the pending lookup state before showing dialog 2.
 */
package com.CyleRia.SaberRubai;

final class PlayerTwoInfoRunnable implements Runnable {
  final Audio146408 activity;
  final AudioItem item;

  PlayerTwoInfoRunnable(Audio146408 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run() {
    activity.removeDialog(3);
    activity.pendingItem = null;
    activity.metadataTask = null;
    activity.trackInfoTitle = item.getTitle();
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
