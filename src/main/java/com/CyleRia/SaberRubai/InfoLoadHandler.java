package com.CyleRia.SaberRubai;

/**
 * Fills the activity's track-info fields for one item, then shows dialog 2.
 */
final class InfoLoadHandler implements TrackInfoCallback2 {
    final Audio146423 activity;
    final AudioItem item;

    InfoLoadHandler(Audio146423 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo trackInfo) {
        // Dialog 3 is removed and the fields reset before new values are written.
        activity.removeDialog(3);
        activity.resetTrackInfo();
        activity.trackInfoTitle = item.c();
        // A null trackInfo still shows the dialog, with artist, album and year empty.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.c();
            activity.trackInfoAlbum = trackInfo.d();
            activity.trackInfoYear = trackInfo.e();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.d();
        // The flag is raised before the dialog shows.
        activity.prepareTrackInfo();
        activity.showingTrackInfo = true;
        activity.clearPendingTrack();
        activity.showDialog(2);
    }
}
