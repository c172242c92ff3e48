/*
 * Takes the tag lookup result for one item and fills the activity's track-info fields, then
 * replaces dialog 3 with dialog 2. Title and description always come from the item, and shoutcast
 * is always empty. It clears metadataTask and pendingItem, the same fields the cancel listener
 * clears, and resets the saved scroll to 0 before showing.
 */
package com.CyleRia.SaberRubai;

final class TrackInfoCallback7 implements TrackInfoCallback2 {

    private final Audio146414 activity;
    private final AudioItem item;

    TrackInfoCallback7(final Audio146414 activity,
                       final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo taginfo) {
        activity.removeDialog(3);
        activity.metadataTask = null;
        activity.trackInfoTitle = item.getTitle();
        // A null taginfo still opens the dialog, with artist, album and year left empty.
        if (taginfo != null) {
            activity.trackInfoArtist = taginfo.getArtist();
            activity.trackInfoAlbum = taginfo.getAlbum();
            activity.trackInfoYear = taginfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingItem = null;
        activity.showDialog(2);
    }
}
