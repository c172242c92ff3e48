/*
 * Callback for one AudioItem that fills Audio146427's track info fields from a TrackInfo result.
 * It opens dialog 2 after removing dialog 3 and clearing the pending request.
 */
package com.CyleRia.SaberRubai;

final class TrackInfoListener22 implements TrackInfoCallback2 {
    private final Audio146427 activity;
    private final AudioItem item;

    TrackInfoListener22(Audio146427 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;            
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.metadataTask = null;

        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year blanked instead.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
                
        // The Shoutcast field is always blank on this path, so a value from an earlier item never
        // carries over.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription(); // load song description

        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;

        // With metadataTask also cleared above, no request stays pending once the dialog is shown.
        activity.pendingItem = null;
        activity.showDialog(2);
    }
}
