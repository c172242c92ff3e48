/*
 * Runs once metadata for an item has loaded, swapping loading dialog 3 for the track info dialog 2
 * of Audio146393. The info fields and flags are all set before showDialog(2) is called.
 */
package com.CyleRia.SaberRubai;

final class PlayTrackLoadedRunnable implements Runnable
{

    final Audio146393 activity;

    final AudioItem item;

    final ShoutcastMetadata result;

    @Override
    public final void run()
    {
        // Fills the info from the metadata and shows dialog 2.
        activity.removeDialog(3);
        activity.fillTrackInfo(item, result);
        // The scroll position restarts at the top for each newly shown track.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    PlayTrackLoadedRunnable(Audio146393 activity, AudioItem item, ShoutcastMetadata result)
    {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

}
