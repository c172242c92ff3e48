package com.CyleRia.SaberRubai;

/**
 * Forwards cache results for one item to the owning Audio146412 through postTrackInfo.
 */
final class TrackCacheListener implements TrackLoadListener {
    final Audio146412 audio;
    final AudioItem item;

    TrackCacheListener(final Audio146412 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onLoaded(final ShoutcastMetadata m) {
        audio.postTrackInfo(item, m);
    }

    @Override
    public final void onError(final String url, final int status) {
        String logStr;
        
        logStr = "onError: " + status + " for: " + url;

        // Only statuses -1 and -3 record the failing URL in lastHtml; any other status leaves it
        // unchanged.
        switch (status) {
        case -1:
            audio.lastHtml = url;

            break;
        case -3:
            audio.lastHtml = url;

            break;
        default:
            break;
        }

        return;
    }

}
