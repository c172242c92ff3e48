/*
 * Shows dialog 2 for an item without fetched metadata, after removing dialog 3 and clearing the
 * loading indicators; all fields except title and description are blanked.
 */
package com.CyleRia.SaberRubai;

final class TrackLoadedRunnable implements Runnable {

    private final Audio146413 activity;
    private final AudioItem item;

    TrackLoadedRunnable(final Audio146413 activity,
                        final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.clearLoadingBusy();
        activity.clearLoadingImage();
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        // The description field holds the item's URI here, not its description.
        activity.trackInfoDescription = item.getUri();
        // resetTrackInfoView runs before showDialog, so the view is reset before dialog 2 is
        // built.
        activity.resetTrackInfoView();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
