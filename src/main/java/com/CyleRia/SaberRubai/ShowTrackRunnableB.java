/*
 * Runs with the item and Shoutcast metadata captured at construction, and leaves infoTask and
 * pendingItem as they are.
 */
package com.CyleRia.SaberRubai;

final class ShowTrackRunnableB implements Runnable {

  @Override
  public final void run() {
    // Fills the dialog from the Shoutcast metadata, then shows dialog 2.
    audio.removeDialog(3);
    audio.setTrackInfo(audioItem, trackInfo);
    // The scroll offset and showingTrackInfo are set before showDialog(2), so both are in place
    // when it appears.
    audio.trackInfoScrollY = 0;
    audio.showingTrackInfo = true;
    audio.showDialog(2);
  }

  final Audio146419 audio;
  final AudioItem audioItem;
  final ShoutcastMetadata trackInfo;

  ShowTrackRunnableB(Audio146419 activity, AudioItem item, ShoutcastMetadata metadata) {
    audio = activity;
    audioItem = item;
    trackInfo = metadata;
  }
}
