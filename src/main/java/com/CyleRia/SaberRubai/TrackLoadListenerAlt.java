/*
 * Forwards loaded Shoutcast metadata, together with its item, to Audio146391.postTrackInfo. On
 * error, codes -3 and -1 store the failing source in lastBad7Html; every other code is ignored.
 */
package com.CyleRia.SaberRubai;

final class TrackLoadListenerAlt implements TrackLoadListener {
  final Audio146391 player;
  final AudioItem item;

  TrackLoadListenerAlt(final Audio146391 player, final AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onLoaded(final ShoutcastMetadata listener) {
    Audio146391.postTrackInfo(this.player, this.item, listener);
  }

  @Override
  public final void onError(final String source, final int errorCode) {
    final String errorMessage = "onError: " + errorCode + " for: " + source;
    switch (errorCode) {
      case -3:
      case -1:
        this.player.lastBad7Html = source;
    }

  }
}
