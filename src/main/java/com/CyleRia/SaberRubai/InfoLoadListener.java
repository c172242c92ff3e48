/*
 * Handles the track info for one item. It closes dialog 3, clears the info task, fills the host's
 * track-info fields from the item and the info, and shows dialog 2.
 */
package com.CyleRia.SaberRubai;

final class InfoLoadListener implements TrackInfoCallback2 {

    final Audio146424 audio;
    final AudioItem item;

    InfoLoadListener(Audio146424 hostAudio146424, AudioItem itemRef) {
        audio = hostAudio146424;
        item = itemRef;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        Audio146424.clearInfoTask(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null info sets artist, album and year to empty strings rather than null.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // The Shoutcast field is always blanked on this path.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio146424.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        Audio146424.clearGettingTrackInfo(audio);
        audio.showDialog(2);
    }
}
