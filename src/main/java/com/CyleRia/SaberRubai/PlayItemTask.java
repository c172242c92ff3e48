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
     * Removes dialog 3, fills the info for the item and its metadata, shows dialog 2, then starts
     * the item by its key.
     */
    public final void run() {
        activity.removeDialog(3);

        activity.infoClose(item, callback);

        activity.showInfo();

        activity.showingTrackInfo = true;

        activity.showDialog(2);

        activity.vstart(item.getKey());
    }
}
