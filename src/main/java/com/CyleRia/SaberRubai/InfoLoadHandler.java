/*
 * Receives the result of a track-info lookup for one item and fills the activity's track-info
 * fields from it before showing dialog 2.
 */
package com.CyleRia.SaberRubai;

final class InfoLoadHandler implements TrackInfoCallback2 {
    final Audio146423 activity;
    final AudioItem item;

    InfoLoadHandler(Audio146423 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.metadataTask = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result sets artist, album and year to empty strings rather than null; title and
        // description always come from the item itself.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.gettingTrackItem = null;
        activity.showDialog(2);
    }
}
