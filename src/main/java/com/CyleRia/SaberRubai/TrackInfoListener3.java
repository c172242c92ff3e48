/*
 * Callback for one AudioItem that fills Audio146426's track info fields from a TrackInfo result.
 * It then opens dialog 2 after removing dialog 3 and clearing the pending request.
 */
package com.CyleRia.SaberRubai;

final class TrackInfoListener3 implements TrackInfoCallback2 {
    private final Audio146426 activity;
    private final AudioItem item;

    TrackInfoListener3(Audio146426 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;            
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.mPending = null;

        activity.trackInfoTitle = item.getTitle();
        // Even with a null result the dialog opens, and artist, album and year are set to empty
        // strings.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
                
        // The Shoutcast field is blanked because this path has no Shoutcast data, so an earlier
        // item's value can't linger.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription(); // load song description

        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;

        // Together with mPending cleared above, this leaves no request marked as pending by the
        // time dialog 2 is shown.
        activity.getting_mLastItem = null;
        activity.showDialog(2);
    }
}
