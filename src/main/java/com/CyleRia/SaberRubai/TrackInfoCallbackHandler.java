/*
 * Completion handler for an Audio146399 track-info lookup. It closes dialog 3 and copies the
 * item's title and description, plus any returned artist, album and year, into the activity's
 * trackInfo fields. It then clears the pending-lookup references and shows dialog 2.
 */
package com.CyleRia.SaberRubai;

final class TrackInfoCallbackHandler implements TrackInfoCallback2 {
    final Audio146399 activity;
    final AudioItem item;

    TrackInfoCallbackHandler(Audio146399 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);

        activity.metadataTask = null;

        activity.trackInfoTitle = item.getTitle();

        // A null info blanks artist, album and year instead of failing.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast text is always blank on this path.
        activity.trackInfoShoutcast = "";

        activity.trackInfoDescription = item.getDescription();

        // Reset so ScrollToPositionTask3 opens the new dialog at the top.
        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;

        activity.currentItem = null;

        activity.showDialog(2);
    }
}
