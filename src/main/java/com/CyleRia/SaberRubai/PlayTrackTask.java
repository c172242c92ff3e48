/*
 * Runnable that removes dialog 3, loads the item and its metadata into Audio146427 through
 * setTrackInfo, and opens dialog 2.
 */
package com.CyleRia.SaberRubai;

final class PlayTrackTask implements Runnable {
    private final Audio146427 activity;
    private final AudioItem item;
    private final ShoutcastMetadata metadata;

    PlayTrackTask(Audio146427 activity, AudioItem item, ShoutcastMetadata metadata) {
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, metadata);
        // The scroll position is reset to 0 so the new info opens at its top, because the scroll
        // tasks read this value.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
