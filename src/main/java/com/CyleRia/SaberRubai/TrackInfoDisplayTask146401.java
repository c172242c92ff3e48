package com.CyleRia.SaberRubai;

/**
 * Shows dialog 2 for an Audio146401 item using only its title and description, after closing
 * dialog 3 and clearing infoTask and trackInfoItem; the artist, album, year and shoutcast fields
 * are blanked and the scroll offset is reset to 0.
 */
final class TrackInfoDisplayTask146401 implements Runnable {
    final Audio146401 activity;
    final AudioItem item;

    TrackInfoDisplayTask146401(Audio146401 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void run() {
        activity.removeDialog(3);

        activity.infoTask = null;

        activity.trackInfoItem = null;

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;

        activity.showDialog(2);
    }
}
