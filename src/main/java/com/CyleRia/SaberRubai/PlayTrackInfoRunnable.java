package com.CyleRia.SaberRubai;

/**
 * Shows dialog 2 with only the item's title and description. Artist, album, year and shoutcast are reset
 * to empty strings.
 */
final class PlayTrackInfoRunnable implements Runnable {

    private final Audio146414 activity;
    private final AudioItem item;

    PlayTrackInfoRunnable(final Audio146414 activity,
                          final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 and the loading indicators are cleared before the info dialog opens.
        activity.removeDialog(3);
        activity.metadataTask = null;
        activity.pendingItem = null;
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
