package com.CyleRia.SaberRubai;

/**
 * Shows the track info dialog with only title and description. Artist, album, year and Shoutcast
 * text are always blank.
 */
final class ShowTrackRunnableA implements Runnable {
  ShowTrackRunnableA(Audio146418 activity, AudioItem item) {
    audio = activity;
    audioItem = item;
  }

  @Override
  public final void run() {
    audio.removeDialog(3);
    Audio146418.resetTrackInfo(audio);
    Audio146418.clearPendingTrackInfo(audio);
    audio.trackInfoTitle = audioItem.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = audioItem.getDescription();
    Audio146418.prepareTrackInfoView(audio);
    audio.showingTrackInfo = true;
    audio.showDialog(2);
  }

  final Audio146418 audio;
  final AudioItem audioItem;
}
