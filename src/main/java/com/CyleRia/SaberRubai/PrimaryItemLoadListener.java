/*
 * Receives the outcome of loading an item's Shoutcast metadata. On success it passes the item and
 * the metadata to applyTrackInfo.
 */
package com.CyleRia.SaberRubai;

final class PrimaryItemLoadListener
        implements TrackLoadListener {

    final Audio146383 audio;
    final AudioItem item;

    PrimaryItemLoadListener(final Audio146383 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onLoaded(ShoutcastMetadata metadata) {
    	audio.applyTrackInfo(item, metadata);
    }

    @Override
    public final void onError(final String url, final int error) {
    	String errString = "onError: " + error + " for: " + url;
        switch (error) {
            // Error codes -1 and -3 store the failing URL in lastHtml. For example, onError(url,
            // -3) records url, while onError(url, -2) changes nothing.
            case -3:
            case -1:
                audio.lastHtml = url;
                break;
            default:
                break;
        }
    }
}
