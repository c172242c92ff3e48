package com.CyleRia.SaberRubai;

/**
 * Fills the activity's track-info fields for one item, then shows dialog 2.
 */
final class LegacyInfoLoadHandler implements TrackInfoCallback2 {
    final Audio146422 activity;
    final AudioItem item;

    LegacyInfoLoadHandler(Audio146422 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo trackInfo) {
        // Dialog 3 is removed and the fields reset before any new value is written below.
        activity.removeDialog(3);
        activity.resetTrackInfo();
        activity.trackInfoTitle = item.c();
        // A null trackInfo still shows the dialog, with artist, album and year as empty strings.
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
        // prepareTrackInfo runs only after every field is set, and the flag is raised before the
        // dialog shows.
        activity.prepareTrackInfo();
        activity.showingTrackInfo = true;
        activity.clearPendingTrack();
        activity.showDialog(2);
    }
}
