/*
 * Shows track info built only from the item itself. It closes loading dialog 3 and forgets the
 * pending item and load task. It takes the title and description from the item, blanks the artist,
 * album, year and shoutcast fields, resets the scroll and opens dialog 2.
 */
package com.CyleRia.SaberRubai;

final class ShowTrackDialogRunnable implements Runnable
{

    final Audio146392 activity;

    final AudioItem item;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.infoLoadTask = null;
        activity.trackInfoTitle = (item.getTitle());
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = (item.getDescription());
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    ShowTrackDialogRunnable(Audio146392 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

}
