/*
 * Audio146391's item-only info path. It closes loading dialog 3 and clears the pending item and
 * info task through the activity's static helpers. It fills the title and description from the
 * item with the other fields empty, resets the scroll via resetTrackInfoScroll and opens dialog 2.
 */
package com.CyleRia.SaberRubai;

final class TrackInfoRunnable3 implements Runnable
{

    final Audio146391 activity;

    final AudioItem item;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audio146391.clearPendingTrackItem(activity);
        Audio146391.clearTrackInfoTask(activity);
        activity.trackInfoTitle = (item.getTitle());
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = (item.getDescription());
        Audio146391.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    TrackInfoRunnable3(Audio146391 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

}
