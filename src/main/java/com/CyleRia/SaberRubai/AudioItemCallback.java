/*
 * Bridges a metadata load for one AudioItem back to Audio146403: a success passes the stored item
 * and the metadata to showMetadata, and errors -3 and -1 store the error string in lastBadHtml.
 */
package com.CyleRia.SaberRubai;

final class AudioItemCallback implements TrackLoadListener {

    AudioItemCallback(Audio146403 audio, AudioItem audioitem) {
        this.audio = audio;
        item = audioitem;
    }

    @Override
    public final void onLoaded(ShoutcastMetadata shoutcastmetadata) {
        audio.showMetadata(item, shoutcastmetadata);
    }

    @Override
    public final void onError(String s, int i) {
        (new StringBuilder("onError: ")).append(i).append(" for: ").append(s);
        // Any other error code leaves lastBadHtml holding its earlier value.
        switch (i) {
            case -3:
            case -1:
                audio.lastBadHtml = s;
                break;
            default:
                break;
        }
    }

    final Audio146403 audio;
    final AudioItem item;
}
