/*
 * Callback for Audio146391 that copies a fetched TrackInfo into the player's track-info fields,
 * removing dialog 3 first and opening dialog 2 last. Title and description come from the item.
 * Artist, album and year come from info, falling back to empty strings when info is null, and the
 * shoutcast field is always emptied.
 */
package com.CyleRia.SaberRubai;

final class TrackInfoListenerAlt2 implements TrackInfoCallback2 {
  final Audio146391 player;
  final AudioItem item;

  TrackInfoListenerAlt2(final Audio146391 player, final AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(final TrackInfo info) {
    this.player.removeDialog(3);
    // The track-info task is cleared before any field is written.
    Audio146391.clearTrackInfoTask(this.player);
    this.player.trackInfoTitle = this.item.getTitle();
    if (info != null) {
      this.player.trackInfoArtist = info.getArtist();
      this.player.trackInfoAlbum = info.getAlbum();
      this.player.trackInfoYear = info.getYear();
    } else {
      this.player.trackInfoArtist = "";
      this.player.trackInfoAlbum = "";
      this.player.trackInfoYear = "";
    }

    this.player.trackInfoShoutcast = "";
    this.player.trackInfoDescription = this.item.getDescription();
    // Every field is assigned before resetTrackInfoScroll runs, and showingTrackInfo is set before
    // dialog 2 opens.
    Audio146391.resetTrackInfoScroll(this.player);
    this.player.showingTrackInfo = true;
    Audio146391.clearPendingTrackItem(this.player);
    this.player.showDialog(2);
  }
}
