package com.CyleRia.SaberRubai;

/**
 * Hands loaded metadata to the activity; on load errors -1 and -3 the failing URL is stored in
 * lastMetadataHtml.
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

    public final void onLoaded(ShoutcastMetadata shoutcastmetadata)
    {
        Audio146421.deliverTrackInfo(audio, item, shoutcastmetadata);
    }

    public final void onError(String url, int errorCode)
    {
        String msg = "onError: "+ errorCode +" for: "+url;
        switch (errorCode){
        case -3:
        case -1:
            audio.lastMetadataHtml = url;
            break;
        // Every other error code is ignored.
        default:
            break;
        }
    }
}
