/*
 * Shows track info for Audio146418 without metadata. It dismisses dialog 3 and clears the pending
 * lookup, then shows dialog 2 with only the item's title and description and the other fields
 * blank.
 */
package com.CyleRia.SaberRubai;

final class ShowTrackRunnableA implements Runnable {
  ShowTrackRunnableA(Audio146418 activity, AudioItem item) {
    audio = activity;
    audioItem = item;
  }

  @Override
  public final void run() {
    audio.removeDialog(3);
    audio.metadataTask = null;
    audio.gettingTrackInfoItem = null;
    audio.trackInfoTitle = audioItem.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = audioItem.getDescription();
    audio.trackInfoScrollY = 0;
    audio.showingTrackInfo = true;
    audio.showDialog(2);
  }

  final Audio146418 audio;
  final AudioItem audioItem;
}
