/*
 * Receives the result of a track-info lookup for one item, fills the activity's track-info fields
 * from it and shows dialog 2, after removing dialog 3 and clearing the current task.
 */
package com.CyleRia.SaberRubai;

final class LegacyInfoLoadHandler implements TrackInfoCallback2 {
    final Audio146422 activity;
    final AudioItem item;

    LegacyInfoLoadHandler(Audio146422 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.currentTask = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result sets artist, album and year to empty strings rather than null; the
        // shoutcast field is always emptied, and title and description always come from the item.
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
        // The scroll offset is reset only after every field is set, and the flag is raised before the
        // dialog shows.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingItem = null;
        activity.showDialog(2);
    }
}
