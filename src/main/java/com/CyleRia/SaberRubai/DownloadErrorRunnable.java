/*
 * Handles a failed track-info fetch. It removes dialog 3, clears the current task and pending
 * item, fills the track-info fields from the item alone, hides the progress indicator, then sets
 * showingTrackInfo and shows dialog 2.
 */
package com.CyleRia.SaberRubai;

final class DownloadErrorRunnable implements Runnable
{
    final Audio146421 audio;
    final AudioItem item;

    DownloadErrorRunnable(Audio146421 owner, AudioItem audioItem)
    {
        audio = owner;
        item = audioItem;
    }

    public final void run()
    {
        audio.removeDialog(3);
        Audio146421.clearCurrentTask(audio);
        Audio146421.clearPendingItem(audio);
        // Only title and description come from the item; artist, album, year and shoutcast are blanked.
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.hideProgress();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
