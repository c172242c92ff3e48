/*
 * Shows track info for an item without any metadata. It removes dialog 3, clears the task and the
 * pending item, takes title and description from the item, and blanks the artist, album, year and
 * Shoutcast fields. It then shows dialog 2 scrolled to the top, with the pending item already
 * cleared before the fields are set.
 */
package com.CyleRia.SaberRubai;

final class SecondaryFallbackRunnable implements Runnable {

    final Audio146384 audio;
    final AudioItem item;

    SecondaryFallbackRunnable(final Audio146384 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.metadataTask = null;
        audio.pendingItem = null;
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
