/*
 * Completion callback for a track-info lookup on Audio146418. It dismisses dialog 3, takes the
 * title and description from the item and the artist, album and year from the result, then shows
 * dialog 2.
 */
package com.CyleRia.SaberRubai;

final class InfoCallbackA implements TrackInfoCallback2 {
  InfoCallbackA(Audio146418 activity, AudioItem item) {
    audio = activity;
    audioItem = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo metadata) {
    audio.removeDialog(3);
    audio.metadataTask = null;
    audio.trackInfoTitle = audioItem.getTitle();
    // A null result leaves those three fields as empty strings rather than null.
    if (metadata != null) {
      audio.trackInfoArtist = metadata.getArtist();
      audio.trackInfoAlbum = metadata.getAlbum();
      audio.trackInfoYear = metadata.getYear();
    } else {
      audio.trackInfoArtist = "";
      audio.trackInfoAlbum = "";
      audio.trackInfoYear = "";
    }
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = audioItem.getDescription();
    audio.trackInfoScrollY = 0;
    audio.showingTrackInfo = true;
    audio.gettingTrackInfoItem = null;
    audio.showDialog(2);
  }

  final Audio146418 audio;
  final AudioItem audioItem;
}
