/*
 * Fills Audio146392's track info fields from a TrackInfo result and opens dialog 2 in place of
 * loading dialog 3. A null result leaves artist, album and year as empty strings. The shoutcast
 * field is always emptied, and the title and description always come from the item. The pending
 * item is cleared first, and the load task just before the dialog is shown.
 */
package com.CyleRia.SaberRubai;

final class TrackInfoCallback4 implements TrackInfoCallback2
{

    final Audio146392 activity;

    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo result)
    {
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        if (result != null)
        {
            activity.trackInfoArtist = result.getArtist();
            activity.trackInfoAlbum = result.getAlbum();
            activity.trackInfoYear = result.getYear();
        }
        else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // The scroll resets to 0, so each new track opens at the top of the info view.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.infoLoadTask = null;
        activity.showDialog(2);
    }

    TrackInfoCallback4(Audio146392 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

}
