/*
 * Holds one item and its loaded metadata until run applies them to the host.
 */
package com.CyleRia.SaberRubai;

/**
 * Success path: closes dialog 3, applies the loaded metadata, sets showingTrackInfo before showing
 * dialog 2.
 */
final class LoadSuccessRunnable implements Runnable {

    final Audio146424 audio;
    final AudioItem item;
    final ShoutcastMetadata result;

    LoadSuccessRunnable(Audio146424 hostAudio146424, AudioItem itemRef, ShoutcastMetadata loadedMetadata) {
        audio = hostAudio146424;
        item = itemRef;
        result = loadedMetadata;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        // The metadata is applied before dialog 2 is shown, so the dialog opens with the new
        // values.
        Audio146424.applyShoutcastMetadata(audio, item, result);
        Audio146424.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
