/*
 * Holds an item and its Shoutcast metadata for a later run that removes dialog 3, lets
 * fillTrackInfo apply the metadata, and resets the track-info scroll.
 */
package com.CyleRia.SaberRubai;

final class TrackLoadRunnable implements Runnable {
  final Audio146391 player;
  final AudioItem item;
  final ShoutcastMetadata listener;

  TrackLoadRunnable(final Audio146391 player, final AudioItem item, final ShoutcastMetadata listener) {
    this.player = player;
    this.item = item;
    this.listener = listener;
  }

  @Override
  public final void run() {
    // Applies the metadata and opens dialog 2.
    this.player.removeDialog(3);
    Audio146391.fillTrackInfo(this.player, this.item, this.listener);
    Audio146391.resetTrackInfoScroll(this.player);
    // showingTrackInfo is set before showDialog(2), the same order the track-info listeners use.
    this.player.showingTrackInfo = true;
    this.player.showDialog(2);
  }
}
