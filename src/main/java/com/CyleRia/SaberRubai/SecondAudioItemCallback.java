/*
 * Bridges a metadata load for one AudioItem back to Audio146404: a success passes the stored item
 * and the metadata to postPlayDialog, and errors -3 and -1 store the error string in lastHtml.
 */
package com.CyleRia.SaberRubai;

final class SecondAudioItemCallback implements TrackLoadListener {

    SecondAudioItemCallback(Audio146404 audio, AudioItem audioitem) {
        this.audio = audio;
        item = audioitem;
    }

    @Override
    public final void onLoaded(ShoutcastMetadata shoutcastmetadata) {
        audio.postPlayDialog(item, shoutcastmetadata);
    }

    @Override
    public final void onError(String s, int i) {
        (new StringBuilder("onError: ")).append(i).append(" for: ").append(s);
        // Any other error code leaves lastHtml holding its earlier value.
        switch (i) {
            case -3:
            case -1:
                audio.lastHtml = s;
                break;
            default:
                break;
        }
    }

    final Audio146404 audio;
    final AudioItem item;
}
