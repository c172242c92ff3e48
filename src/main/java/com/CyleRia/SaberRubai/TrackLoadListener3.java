/*
 * Receives the outcome of loading one item's stream metadata. Success hands the result to
 * dispatchTrackInfo, and an error stores its message in lastHtml only for codes -1 and -3.
 */
package com.CyleRia.SaberRubai;

final class TrackLoadListener3 implements TrackLoadListener {

    final Audio146424 audio;
    final AudioItem item;

    TrackLoadListener3(Audio146424 hostAudio146424, AudioItem itemRef) {
        audio = hostAudio146424;
        item = itemRef;
    }

    @Override
    public final void onLoaded(ShoutcastMetadata result) {
        Audio146424.dispatchTrackInfo(audio, item, result);
    }

    @Override
    public final void onError(String message, int code) {
        String errorRef;
        errorRef = "onError: " + code + " for: " + message;
        // Any code other than -1 or -3, such as 0 or -2, leaves lastHtml unchanged.
        switch (code) {
            default:
                break;
            case -3:
            case -1:
                // The message is stored as given, with nothing shown to the user here.
                audio.lastHtml = message;
                break;
        }
    }
}
