/*
 * Receives track load results for one AudioItem on behalf of Audio146413, and on failure records
 * the failing URL in errorItem for statuses -1 and -3.
 */
package com.CyleRia.SaberRubai;

final class PlayerCacheListener implements TrackLoadListener {
    final Audio146413 audio;
    final AudioItem item;

    /**
     * Forwards cache results for one item to the owning Audio146413 through postTrackInfo.
     */
    PlayerCacheListener(final Audio146413 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onLoaded(final ShoutcastMetadata result) {
        audio.postTrackInfo(item, result);
    }

    @Override
    public final void onError(final String url, final int status) {
        String logStr;
        
        logStr = "onError: " + status + " for: " + url;

        // Any other status leaves errorItem unchanged; the built logStr is not passed anywhere.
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
