/*
 * Completion handler for an Audio146401 track-info lookup. It closes dialog 3 and copies the
 * item's title and description, plus any returned artist, album and year, into the activity's
 * trackInfo fields. It then clears infoTask and trackInfoItem and shows dialog 2.
 */
package com.CyleRia.SaberRubai;

final class TrackInfoCallbackHandler146401 implements TrackInfoCallback2 {
    final Audio146401 activity;
    final AudioItem item;

    TrackInfoCallbackHandler146401(Audio146401 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);

        activity.infoTask = null;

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

        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;

        // Cleared just before the dialog opens, once the item's data has been copied.
        activity.trackInfoItem = null;

        activity.showDialog(2);
    }
}
