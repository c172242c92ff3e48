/*
 * Runs once metadata for an item is loaded and replaces Audio146392's loading dialog 3 with info
 * dialog 2. The fields and the showing flag are set before showDialog(2).
 */
package com.CyleRia.SaberRubai;

final class PlayTrackRunnable implements Runnable
{

    final Audio146392 activity;

    final AudioItem item;

    final ShoutcastMetadata result;

    @Override
    public final void run()
    {
        // Fills the info from the metadata, then shows dialog 2.
        activity.removeDialog(3);
        activity.setTrackInfo(item, result);
        // Resetting to 0 makes ScrollToPositionRunnable2 open the new info at the top, not at the
        // previous track's offset.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    PlayTrackRunnable(Audio146392 activity, AudioItem item, ShoutcastMetadata result)
    {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

}
