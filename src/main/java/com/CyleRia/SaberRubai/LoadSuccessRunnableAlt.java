package com.CyleRia.SaberRubai;

/**
 * Success path: closes dialog 3, applies the loaded metadata, sets showingTrackInfo before showing
 * dialog 2, then refreshes the item's state.
 */
final class LoadSuccessRunnableAlt implements Runnable {

    final Audio146426 audio;
    final AudioItem item;
    final TrackMetadata result;

    LoadSuccessRunnableAlt(Audio146426 hostAudio146426, AudioItem itemRef, TrackMetadata loadedMetadata) {
        audio = hostAudio146426;
        item = itemRef;
        result = loadedMetadata;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio146426.applyTrackInfo(audio, item, result);
        Audio146426.updateTrackInfoViews(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio146426.refreshTrackState(audio, item.getName());
    }
}
