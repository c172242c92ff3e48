/*
 * Receives the result of loading an item's track data for Audio146401: success hands the item and
 * its metadata to updateTrackInfo, and two failure statuses keep the returned html.
 */
package com.CyleRia.SaberRubai;

final class ItemLoadCallbackHandler146401 implements TrackLoadListener {
    final Audio146401 activity;
    final AudioItem item;

    ItemLoadCallbackHandler146401(Audio146401 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onLoaded(ShoutcastMetadata meta) {
        activity.updateTrackInfo(item, meta);
    }

    public final void onError(String html, int status) {

        String message = "onError: " + status + " for: " + html;

        // Only statuses -3 and -1 store the html in lastBad7Html; every other status is ignored.
        switch (status) {
            case -3:
            case -1:
                activity.lastBad7Html = html;
                break;
            default:
                break;
        }
    }
}
