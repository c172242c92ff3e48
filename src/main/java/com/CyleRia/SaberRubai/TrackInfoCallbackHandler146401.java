package com.CyleRia.SaberRubai;

final class TrackInfoCallbackHandler146401 implements TrackInfoCallback2 {
    final Audio146401 activity;
    final AudioItem item;

    TrackInfoCallbackHandler146401(Audio146401 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Fills the info fields, then shows dialog 2 after removing dialog 3. Title and location come
     * from the item, and a null info blanks artist, album and year.
     */
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);

        activity.hideTrackInfoLoading();

        activity.title = item.getTitle();

        if (info != null) {
            activity.artist = info.getArtist();
            activity.album = info.getAlbum();
            activity.year = info.getYear();

        } else {
            activity.artist = "";
            activity.album = "";
            activity.year = "";
        }
        activity.shoutcast = "";

        activity.location = item.getLocation();

        activity.showInfo();

        activity.showingTrackInfo = true;

        activity.updateCurrentTimeCursor();

        activity.showDialog(2);
    }
}
