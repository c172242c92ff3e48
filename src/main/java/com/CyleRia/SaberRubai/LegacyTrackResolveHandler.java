/*
 * Passes a resolved metadata result for one item to the activity's postMetadata; on error codes -1
 * and -3 it keeps the failing source in lastHtml.
 */
package com.CyleRia.SaberRubai;

final class LegacyTrackResolveHandler implements TrackLoadListener {
    final Audio146422 activity;
    final AudioItem item;

    LegacyTrackResolveHandler(Audio146422 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(ShoutcastMetadata result) {
        activity.postMetadata(item, result);
    }

    @Override
    public final void onError(String source, int retryVal) {
        String string = "onError: " + retryVal + " for: " + source;
        // Any other error code leaves lastHtml as it was.
        switch (retryVal) {
            case -3:
            case -1:
            {
                activity.lastHtml = source;
                break;
            }
            default:
                break;
        }
    }
}
