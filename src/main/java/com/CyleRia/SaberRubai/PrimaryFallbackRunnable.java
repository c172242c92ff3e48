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
        audio.metadataTask = null;
        // Here the pending item is cleared before the fields are set, not after as in the tag
        // callback.
        audio.pendingTrackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
