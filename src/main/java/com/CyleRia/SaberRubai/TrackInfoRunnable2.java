/*
 * Opens dialog 2 with only the item's title and description, leaving artist, album, year and
 * shoutcast empty, after removing dialog 3 and resetting track-info and load state.
 */
package com.CyleRia.SaberRubai;

final class TrackInfoRunnable2 implements Runnable {
  final Audio146390 player;
  final AudioItem item;

  TrackInfoRunnable2(final Audio146390 player, final AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void run() {
    this.player.removeDialog(3);
    this.player.clearTrackInfo();
    this.player.resetTrackLoad();
    this.player.trackInfoTitle = this.item.getTitle();
    this.player.trackInfoArtist = "";
    this.player.trackInfoAlbum = "";
    this.player.trackInfoYear = "";
    this.player.trackInfoShoutcast = "";
    this.player.trackInfoFile = this.item.getDescription();
    // prepareTrackInfo runs only after all fields are set, and before showingTrackInfo is raised
    // and the dialog opens.
    this.player.prepareTrackInfo();
    this.player.showingTrackInfo = true;
    this.player.showDialog(2);
  }
}
