/*
 * Holds Audio146403, one item and that item's stream figures until it is run.
 */
package com.CyleRia.SaberRubai;

/**
 * Posted once a live stream's figures have been read: swaps the progress dialog (3) for the
 * track info dialog (2), filled from the item and its Shoutcast figures.
 */
final class TrackInfoUpdater146403 implements Runnable {

    TrackInfoUpdater146403(Audio146403 audio, AudioItem audioitem, ShoutcastMetadata shoutcastmetadata) {
        this.audio = audio;
        item = audioitem;
        metadata = shoutcastmetadata;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        // setTrackInfo fills the fields before showDialog(2), so the dialog opens on this item.
        audio.setTrackInfo(item, metadata);
        // Each new track starts scrolled to the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio146403 audio;
    final AudioItem item;
    final ShoutcastMetadata metadata;
}
