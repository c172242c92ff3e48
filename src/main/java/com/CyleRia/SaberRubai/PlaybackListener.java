package com.CyleRia.SaberRubai;

/**
 * Load callbacks for one item. Metadata refreshes the playing display, and errors -3 and -1 store
 * the html in lastBadHtml.
 */
final class PlaybackListener implements TrackLoadListener {

    private final Audio146414 activity;
    private final AudioItem item;

    PlaybackListener(final Audio146414 activity,
                     final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(final ShoutcastMetadata metadata) {
        activity.applyTrackInfo(item, metadata);
    }

    @Override
    public final void onError(final String html, final int errorCode) {
        final String sentence = "onError: " + errorCode +
                " for: " + html;
        switch (errorCode) {
            case -3:
            case -1:
                activity.lastBadHtml = html;
            break;
            // All other error codes are ignored.
            default:
            break;
        }
    }
}
