package com.CyleRia.SaberRubai;

final class PlaybackListenerA implements TrackLoadListener {
  PlaybackListenerA(Audio146418 activity, AudioItem item) {
    audio = activity;
    audioItem = item;
  }

  @Override
  public final void onLoaded(ShoutcastMetadata metadata) {
    audio.applyMetadata(audioItem, metadata);
  }

  @Override
  public final void onError(String error, int code) {
    String x = "onError: " + code + " for: " + error;
    // Only codes -1 and -3 store the error text in lastBadHtml; other codes are ignored.
    if (code == -1 || code == -3) {
      audio.lastBadHtml = error;
    }
  }

  final Audio146418 audio;
  final AudioItem audioItem;
}
