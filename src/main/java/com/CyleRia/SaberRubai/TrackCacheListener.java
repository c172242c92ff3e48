package com.CyleRia.SaberRubai;

/**
 * Forwards cache results for one item to the owning Audio146412 through access$3700.
 */
final class TrackCacheListener implements TrackLoadListener {
    final Audio146412 audio;
    final AudioItem item;

    TrackCacheListener(final Audio146412 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onCacheResult(final ShoutcastMetadata m) {
        Audio146412.access$3700(audio, item, m);
    }

    @Override
    public final void onCacheError(final String url, final int status) {
        String logStr;
        
        logStr = "onError: " + status + " for: " + url;

        // Only statuses -1 and -3 record the failing URL in errorItem; any other status leaves it
        // unchanged.
        switch (status) {
        case -1:
            audio.errorItem = url;

            break;
        case -3:
            audio.errorItem = url;

            break;
        default:
            break;
        }

        return;
    }

}
