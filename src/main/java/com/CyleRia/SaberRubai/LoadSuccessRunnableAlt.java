/*
 * When run, closes dialog 3, stores the item's stream metadata on the host, resets the info scroll
 * offset to 0 and shows dialog 2.
 */
package com.CyleRia.SaberRubai;

final class LoadSuccessRunnableAlt implements Runnable {

    final Audio146426 audio;
    final AudioItem item;
    final ShoutcastMetadata result;

    LoadSuccessRunnableAlt(Audio146426 hostAudio146426, AudioItem itemRef, ShoutcastMetadata loadedMetadata) {
        audio = hostAudio146426;
        item = itemRef;
        result = loadedMetadata;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.setStreamTrackInfo(item, result);
        // Setting the offset to zero here means the next scroll restore goes to the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
