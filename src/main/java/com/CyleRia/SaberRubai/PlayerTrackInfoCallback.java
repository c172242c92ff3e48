/*
 * Finishes a track info lookup for one AudioItem in Audio146413: it closes dialog 3 and clears the
 * loading busy state, copies title and description from the item and year, artist and album from
 * the result, then resets the view and opens dialog 2.
 */
package com.CyleRia.SaberRubai;

final class PlayerTrackInfoCallback implements TrackInfoCallback2 {
    final Audio146413 audio;
    final AudioItem item;

    PlayerTrackInfoCallback(final Audio146413 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        audio.removeDialog(3);
        audio.clearLoadingBusy();

        // Set text fields
        audio.trackInfoTitle = item.getTitle();
        // A null result gives empty strings for year, artist and album, so dialog 2 still opens.
        if (info != null) {
            audio.trackInfoYear = info.getYear();
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
        } else {
            // Use blanks
            audio.trackInfoYear = "";
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
            
        audio.resetTrackInfoView();
        // Set to true here; ClearBusyOnCancelListener and ClearBusyOnClickListener set it back to false.
        audio.showingTrackInfo = true;
        audio.clearLoadingImage();
        audio.showDialog(2);

    }

}
