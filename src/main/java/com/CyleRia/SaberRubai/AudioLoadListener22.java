/*
 * Callback tied to one AudioItem and its Audio146427. A successful load is passed on to
 * postShowTrackInfo; an error may store the URL on the activity.
 */
package com.CyleRia.SaberRubai;

final class AudioLoadListener22 implements TrackLoadListener {
    private final Audio146427 activity;
    private final AudioItem item;

    AudioLoadListener22(Audio146427 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onLoaded(ShoutcastMetadata metadata) {
        activity.postShowTrackInfo(item, metadata);
    }

    @Override
    public void onError(String url, int statusCode) {
    	String se = "onError: " + statusCode + " for: " + url;
        // Codes -1 and -3 both set lastTrackHtml to the url, and any other code leaves it
        // unchanged.
        switch (statusCode) {
            case -1:
                activity.lastTrackHtml = url;
            	break;
            case -3:
                activity.lastTrackHtml = url;
            	break;
            default:
                break;
        }
    }
}
