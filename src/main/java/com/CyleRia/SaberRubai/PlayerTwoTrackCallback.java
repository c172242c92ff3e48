/*
 * Forwards a successful metadata load to the activity's postMetadata for the given item. On error
 * it records the returned html only for codes -1 and -3.
 */
package com.CyleRia.SaberRubai;

/**
 * Receives the result of loading a track's metadata.
 */
final class PlayerTwoTrackCallback implements
    TrackLoadListener {
  final Audio146408 activity;
  final AudioItem    item;

  PlayerTwoTrackCallback(Audio146408 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onLoaded(ShoutcastMetadata meta) {
    activity.postMetadata(item, meta);
  }

  @Override
  public final void onError(String html, int errno) {
    String err_msg = "onError: " + errno + " for: " + html;
    // Only -1 and -3 store html in lastMetadataHtml. Any other code leaves that field unchanged.
    switch (errno) {
      case -3:
      case -1:
        activity.lastMetadataHtml = html;
        break;
      default:
        break;
    }
  }
}
