/*
 * Fills the activity's track info fields from a lookup result and opens dialog 2. Title and
 * description always come from the item. The shoutcast text is always blank.
 */
package com.CyleRia.SaberRubai;

final class PlayerTwoMetadataCallback implements TrackInfoCallback2 {
  final Audio146408 activity;
  final AudioItem    item;

  PlayerTwoMetadataCallback(Audio146408 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info) {
    activity.removeDialog(3);
    activity.pendingItem = null;
    activity.trackInfoTitle = item.getTitle();
    // A null result blanks artist, album and year, so text from an earlier track never carries
    // over.
    if (info != null) {
      activity.trackInfoArtist = info.getArtist();
      activity.trackInfoAlbum = info.getAlbum();
      activity.trackInfoYear = info.getYear();
    }
    else {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    // The task reference is cleared only after every field is set, just before the dialog is
    // shown.
    activity.metadataTask = null;
    activity.showDialog(2);
  }
}
