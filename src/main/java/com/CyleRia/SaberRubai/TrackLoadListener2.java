/*
 * Forwards loaded Shoutcast metadata, together with its item, to Audio146390.applyTrackInfo. On
 * error, codes -3 and -1 store the failing source in lastBad7Html; every other code is ignored.
 */
package com.CyleRia.SaberRubai;

final class TrackLoadListener2 implements TrackLoadListener {
  final Audio146390 player;
  final AudioItem item;

  TrackLoadListener2(final Audio146390 player, final AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onLoaded(final ShoutcastMetadata listener) {
    Audio146390.applyTrackInfo(this.player, this.item, listener);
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
