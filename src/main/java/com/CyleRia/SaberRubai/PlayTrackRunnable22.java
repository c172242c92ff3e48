/*
 * The steps run in a fixed order: dialog 3 is removed, setTrackInfo fills the fields, the saved
 * scroll is reset to 0, showingTrackInfo is set, and showDialog(2) runs last. That order gives the
 * dialog a full set of fields and a scroll offset of zero.
 */
package com.CyleRia.SaberRubai;

/**
 * Swaps dialog 3 for dialog 2, filled from the item and its shoutcast metadata.
 */
final class PlayTrackRunnable22 implements Runnable {

    private final Audio146415 activity;
    private final AudioItem item;
    private final ShoutcastMetadata info;

    PlayTrackRunnable22(final Audio146415 activity,
                        final AudioItem item,
                        final ShoutcastMetadata info) {
        this.activity = activity;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, info);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
