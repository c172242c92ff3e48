package com.CyleRia.SaberRubai;

/**
 * Hands loaded metadata to the activity; on load errors -1 and -3 the failing URL is stored in
 * lastHtml.
 */
final class LoadCallback implements TrackLoadListener
{
    final Audio146421 audio;
    final AudioItem item;

    LoadCallback(Audio146421 owner, AudioItem audioItem)
    {
        audio = owner;
        item = audioItem;
    }

    public final void onMetadataLoaded(ShoutcastMetadata shoutcastmetadata)
    {
        audio.postLoadedTrackInfo(item, shoutcastmetadata);
    }

    public final void onLoadError(String url, int errorCode)
    {
        String msg = "onError: "+ errorCode +" for: "+url;
        switch (errorCode){
        case -3:
        case -1:
            audio.lastHtml = url;
            break;
        // Every other error code is ignored.
        default:
            break;
        }
    }
}
