package com.CyleRia.SaberRubai;

/**
 * Success path: closes dialog 3, applies the loaded metadata, sets showingTrackInfo before showing
 * dialog 2, then refreshes the item's state.
 */
final class LoadSuccessRunnable implements Runnable {

    final Audio146424 audio;
    final AudioItem item;
    final TrackMetadata result;

    LoadSuccessRunnable(Audio146424 hostAudio146424, AudioItem itemRef, TrackMetadata loadedMetadata) {
        audio = hostAudio146424;
        item = itemRef;
        result = loadedMetadata;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio146424.applyTrackInfo(audio, item, result);
        Audio146424.updateTrackInfoViews(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio146424.refreshTrackState(audio, item.getName());
    }
}
