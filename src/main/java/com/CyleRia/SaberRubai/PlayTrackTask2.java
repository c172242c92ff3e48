/*
 * Runnable that shows dialog 2 with only the item's title and description after removing dialog 3
 * and clearing the pending metadata request.
 */
package com.CyleRia.SaberRubai;

final class PlayTrackTask2 implements Runnable {
    private final Audio146427 activity;
    private final AudioItem item;

    PlayTrackTask2(Audio146427 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        activity.metadataTask = null;
        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        // These fields are blanked rather than left alone, so artist, album, year or Shoutcast
        // values from an earlier item don't appear with this one.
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
