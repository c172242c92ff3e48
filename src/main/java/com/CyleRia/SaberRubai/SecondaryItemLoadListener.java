/*
 * Receives the outcome of loading an item's Shoutcast metadata. On success it hands the item and
 * the metadata to showTrackInfo.
 */
package com.CyleRia.SaberRubai;

final class SecondaryItemLoadListener
        implements TrackLoadListener {

    final Audio146384 audio;
    final AudioItem item;

    SecondaryItemLoadListener(final Audio146384 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onLoaded(ShoutcastMetadata metadata) {
    	audio.showTrackInfo(item, metadata);
    }

    @Override
    public final void onError(final String url, final int error) {
    	String errString = "onError: " + error + " for: " + url;
        switch (error) {
            // Codes -1 and -3 record the failing URL in lastBadHtml. For example, onError(url, -1)
            // stores url, while any other code leaves it unchanged.
            case -3:
            case -1:
                audio.lastBadHtml = url;
                break;
            default:
                break;
        }
    }
}
