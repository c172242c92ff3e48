/*
 * Callback tied to one AudioItem and its Audio146426. A successful load hands the item and its
 * Shoutcast metadata to applyTrackInfo; an error may store the failing URL on the activity.
 */
package com.CyleRia.SaberRubai;

final class AudioLoadListener2 implements TrackLoadListener {
    private final Audio146426 activity;
    private final AudioItem item;

    AudioLoadListener2(Audio146426 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onLoaded(ShoutcastMetadata metadata) {
        // The item passed here is the one captured when the listener was built, so the info stays
        // tied to the item whose load was started.
        activity.applyTrackInfo(item, metadata);
    }

    @Override
    public void onError(String url, int statusCode) {
    	String se = "onError: " + statusCode + " for: " + url;
        // Only codes -1 and -3 record the failing URL in mLastBad7Html. Every other code is ignored.
        switch (statusCode) {
            case -1:
                activity.mLastBad7Html = url;
            	break;
            case -3:
                activity.mLastBad7Html = url;
            	break;
            default:
                break;
        }
    }
}
