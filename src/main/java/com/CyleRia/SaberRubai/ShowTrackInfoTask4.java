/*
 * Runnable that shows dialog 2 with only the item's title and description, after removing dialog 3
 * and clearing Audio146426's pending request fields.
 */
package com.CyleRia.SaberRubai;

final class ShowTrackInfoTask4 implements Runnable {
    private final Audio146426 activity;
    private final AudioItem item;

    ShowTrackInfoTask4(Audio146426 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        activity.mPending = null;
        activity.getting_mLastItem = null;
        activity.trackInfoTitle = item.getTitle();
        // These fields are blanked so that values left from an earlier item never show alongside
        // this item's title.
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
