/*
 * Passes a resolved metadata result for one item to the activity's postTrackInfo; on error codes
 * -1 and -3 it keeps the failing source in lastBadHtml.
 */
package com.CyleRia.SaberRubai;

final class TrackResolveHandler implements TrackLoadListener {
    final Audio146423 activity;
    final AudioItem item;

    TrackResolveHandler(Audio146423 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(ShoutcastMetadata result) {
        activity.postTrackInfo(item, result);
    }

    @Override
    public final void onError(String source, int retryVal) {
        String string = "onError: " + retryVal + " for: " + source;
        // Any other error code leaves lastBadHtml as it was.
        switch (retryVal) {
            case -3:
            case -1:
            {
                activity.lastBadHtml = source;
                break;
            }
            default:
                break;
        }
    }
}
