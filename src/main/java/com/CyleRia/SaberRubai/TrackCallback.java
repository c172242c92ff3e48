package com.CyleRia.SaberRubai;

/**
 * Fills the track-info fields from a lookup result and shows dialog 2 in place of dialog 3.
 */
final class TrackCallback implements TrackInfoCallback2
{
    final Audio146421 audio;
    final AudioItem item;

    TrackCallback(Audio146421 owner, AudioItem audioItem)
    {
        audio = owner;
        item = audioItem;
    }

    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // show dialog box with track info
        // remove the dialog
        audio.removeDialog(3);
        Audio146421.clearCurrentTask(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings; title and description always
        // come from the item.
        if(trackinfo!=null){
            audio.trackInfoArtist = trackinfo.getArtist();
            audio.trackInfoAlbum = trackinfo.getAlbum();
            audio.trackInfoYear = trackinfo.getYear();
        }else{
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // Shoutcast text is always blank for this path.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.hideProgress();
        audio.showingTrackInfo = true;
        // The fields are set first so clearPendingItem and the dialog see the new values.
        Audio146421.clearPendingItem(audio);
        audio.showDialog(2);
    }
}
