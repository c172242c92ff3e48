/*
 * Receives a TrackInfo lookup result for the item given at construction. It removes dialog 3,
 * drops infoTask, fills the track-info fields of Audio146404 and opens dialog 2 at scroll offset
 * 0.
 */
package com.CyleRia.SaberRubai;

final class SecondTrackInfoCallback implements TrackInfoCallback2 {

    SecondTrackInfoCallback(Audio146404 audio, AudioItem audioitem) {
        this.audio = audio;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        audio.removeDialog(3);
        audio.infoTask = null;
        audio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty, so the dialog shows only the item's
        // title and description.
        if (trackinfo != null) {
            audio.trackInfoArtist = trackinfo.getArtist();
            audio.trackInfoAlbum = trackinfo.getAlbum();
            audio.trackInfoYear = trackinfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // trackInfoItem is cleared only after every field is filled and showingTrackInfo is set.
        audio.trackInfoItem = null;
        audio.showDialog(2);
    }

    final Audio146404 audio;
    final AudioItem item;
}
