package com.CyleRia.SaberRubai;

final class PlayItemTask implements Runnable {
    final Audio146401 activity;
    final AudioItem item;
    final ShoutcastMetadata callback;

    PlayItemTask(Audio146401 activity, AudioItem item, ShoutcastMetadata callback) {
        this.activity = activity;
        this.item = item;
        this.callback = callback;
    }

    /**
     * Removes dialog 3, fills the info for the item and its metadata, and shows dialog 2.
     */
    public final void run() {
        activity.removeDialog(3);

        activity.setTrackInfo(item, callback);

        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;

        activity.showDialog(2);
    }
}
