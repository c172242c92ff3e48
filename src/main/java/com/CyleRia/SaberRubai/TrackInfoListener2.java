/*
 * Callback that fills the player's track-info fields from a fetched TrackInfo and opens dialog 2.
 * Title and file always come from the item; artist, album and year come from info, or become empty
 * strings when info is null, and the shoutcast field is always emptied.
 */
package com.CyleRia.SaberRubai;

final class TrackInfoListener2 implements TrackInfoCallback2 {
  final Audio146390 player;
  final AudioItem item;

  TrackInfoListener2(final Audio146390 player, final AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(final TrackInfo info) {
    this.player.removeDialog(3);
    this.player.clearTrackInfo();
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
    this.player.trackInfoFile = this.item.getDescription();
    // prepareTrackInfo runs after every field is set, and showingTrackInfo is raised before
    // showDialog(2).
    this.player.prepareTrackInfo();
    this.player.showingTrackInfo = true;
    this.player.resetTrackLoad();
    this.player.showDialog(2);
  }
}
