package com.CyleRia.SaberRubai;

final class ShowTrackRunnableB implements Runnable {

  @Override
  public final void run() {
    // Fills the dialog from the Shoutcast metadata, shows dialog 2, then sets the title from the
    // item's path hash.
    audio.removeDialog(3);
    Audio146419.applyTrackMetadata(audio, audioItem, trackInfo);
    Audio146419.prepareTrackInfoView(audio);
    audio.showingTrackInfo = true;
    audio.showDialog(2);
    Audio146419.setTrackTitle(audio, audioItem.getPathHash());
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
