/*
 * Runs on the activity's thread with an item and its Shoutcast metadata. The track info fields are
 * filled before dialog 2 is requested.
 */
package com.CyleRia.SaberRubai;

/**
 * Replaces dialog 3 with track info dialog 2 built from result.
 */
final class PlayItemRunnable implements Runnable {

    final Audio146384 audio;
    final AudioItem item;
    final ShoutcastMetadata result;

    PlayItemRunnable(final Audio146384 audio, final AudioItem item, final ShoutcastMetadata result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.fillTrackInfo(item, result);
        // Resets the scroll offset to the top, so the new info is not shown at the previous
        // track's offset.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
