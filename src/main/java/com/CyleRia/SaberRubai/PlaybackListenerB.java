/*
 * Hands loaded Shoutcast metadata and its item to loadTrackInfo. On error only codes -1 and -3
 * keep the error text in lastHtml; other codes are dropped.
 */
package com.CyleRia.SaberRubai;

final class PlaybackListenerB implements TrackLoadListener {
  PlaybackListenerB(Audio146419 activity, AudioItem item) {
    audio = activity;
    audioItem = item;
  }

  @Override
  public final void onLoaded(ShoutcastMetadata metadata) {
    audio.loadTrackInfo(audioItem, metadata);
  }

  @Override
  public final void onError(String error, int code) {
    String x = "onError: " + code + " for: " + error;
    if (code == -1 || code == -3) {
      audio.lastHtml = error;
    }
  }

  final Audio146419 audio;
  final AudioItem audioItem;
}
