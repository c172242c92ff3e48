/*
 * Removes dialog 3, fills track info from the item and the resolved metadata through setTrackInfo,
 * scrolls back to the top, marks track info as showing and shows dialog 2.
 */
package com.CyleRia.SaberRubai;

final class TrackStartAndShowRunnable implements Runnable {
    final Audio146423 activity;
    final AudioItem item;
    final ShoutcastMetadata result;

    TrackStartAndShowRunnable(Audio146423 activity, AudioItem item, ShoutcastMetadata result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, result);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
