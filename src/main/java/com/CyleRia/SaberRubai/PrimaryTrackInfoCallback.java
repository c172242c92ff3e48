package com.CyleRia.SaberRubai;

/**
 * When tag info arrives, removes dialog 3, fills the trackInfo fields and shows dialog 2.
 */
final class PrimaryTrackInfoCallback
        implements TrackInfoCallback2 {

    final Audio146383 audio;
    final AudioItem item;

    PrimaryTrackInfoCallback(final Audio146383 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(final TrackInfo tagInfo) {
        audio.removeDialog(3);
        Audio146383.clearTrackInfoTask(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null tagInfo blanks artist, album and year, so values from an earlier track do not
        // show.
        if (tagInfo != null) {
            audio.trackInfoArtist = tagInfo.getArtist();
            audio.trackInfoAlbum = tagInfo.getAlbum();
            audio.trackInfoYear = tagInfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoExtra = item.getExtraInfo();
        Audio146383.prepareTrackInfoDialog(audio);
        audio.showingTrackInfo = true;
        Audio146383.clearTrackInfoFields(audio);
        audio.showDialog(2);
    }
}
