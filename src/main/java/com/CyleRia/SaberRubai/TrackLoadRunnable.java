package com.CyleRia.SaberRubai;

final class TrackLoadRunnable implements Runnable {
  final Audio146391 player;
  final AudioItem item;
  final TrackMetadata listener;

  TrackLoadRunnable(final Audio146391 player, final AudioItem item, final TrackMetadata listener) {
    this.player = player;
    this.item = item;
    this.listener = listener;
  }

  @Override
  public final void run() {
    // Applies the metadata and opens dialog 2 first, then loads details for the item's path.
    this.player.removeDialog(3);
    this.player.applyTrackInfo(this.item, this.listener);
    this.player.prepareTrackInfo();
    this.player.showingTrackInfo = true;
    this.player.showDialog(2);
    this.player.loadTrackDetails(this.item.getPath());
  }
}
