package com.CyleRia.SaberRubai;

/**
 * Shows dialog 2 with only the title and extra info. Artist, album, year and shoutcast are always
 * blank.
 */
final class PrimaryFallbackRunnable implements Runnable {

    final Audio146383 audio;
    final AudioItem item;

    PrimaryFallbackRunnable(final Audio146383 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio146383.clearTrackInfoTask(audio);
        // The fields are cleared before the new values are set, so the assignments below are what
        // the dialog shows.
        Audio146383.clearTrackInfoFields(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoExtra = item.getExtraInfo();
        Audio146383.prepareTrackInfoDialog(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
