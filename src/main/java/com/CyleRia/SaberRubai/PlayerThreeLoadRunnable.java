/*
 * Replaces dialog 3 with dialog 2 after applying the item's track info and metadata to the
 * activity. It also resets the saved scroll offset to 0, so PlayerThreeScrollRunnable later
 * scrolls the info view to the top.
 */
package com.CyleRia.SaberRubai;

final class PlayerThreeLoadRunnable implements Runnable {
  final Audio146412 activity;
  final AudioItem    item;
  final ShoutcastMetadata info;

  PlayerThreeLoadRunnable(Audio146412 activity, AudioItem item,
      ShoutcastMetadata info) {
    this.activity = activity;
    this.item = item;
    this.info = info;
  }

  @Override
  public final void run() {
    activity.removeDialog(3);
    activity.applyTrackInfo(item, info);
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
