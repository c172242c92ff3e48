/*
 * Turns tag info read for an item into the track info dialog. It removes dialog 3, drops the task
 * reference, takes title and description from the item and artist, album and year from the tags,
 * then shows dialog 2 scrolled to the top. A null tag result leaves those three fields empty.
 */
package com.CyleRia.SaberRubai;

final class PrimaryTrackInfoCallback
        implements TrackInfoCallback2 {

    final Audio146383 audio;
    final AudioItem item;

    PrimaryTrackInfoCallback(final Audio146383 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo tagInfo) {
        audio.removeDialog(3);
        audio.metadataTask = null;
        audio.trackInfoTitle = item.getTitle();
        if (tagInfo != null) {
            audio.trackInfoArtist = tagInfo.getArtist();
            audio.trackInfoAlbum = tagInfo.getAlbum();
            audio.trackInfoYear = tagInfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // Tag results carry no Shoutcast data, so this field is always blank on this path.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // The pending item is cleared only after all fields are filled, just before the dialog is
        // shown.
        audio.pendingTrackInfoItem = null;
        audio.showDialog(2);
    }
}
