/*
 * Shows dialog 2 for an item with no fetched metadata. It removes dialog 3, drops the current task
 * and pending item, takes title and description from the item, empties the other fields and
 * scrolls to the top.
 */
package com.CyleRia.SaberRubai;

final class LegacyStartTrackRunnable implements Runnable {
    final Audio146422 activity;
    final AudioItem item;

    LegacyStartTrackRunnable(Audio146422 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.currentTask = null;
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
