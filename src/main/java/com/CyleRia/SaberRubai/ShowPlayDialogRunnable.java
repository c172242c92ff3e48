/*
 * Swaps dialog 3 for dialog 2 in Audio146404. setStreamTrackInfo copies the item and its Shoutcast
 * metadata into the track-info fields, then the scroll offset is reset to 0 and showingTrackInfo
 * is set before showDialog.
 */
package com.CyleRia.SaberRubai;

/**
 * Opens the info dialog filled from stream metadata.
 */
final class ShowPlayDialogRunnable implements Runnable {

    ShowPlayDialogRunnable(Audio146404 audio, AudioItem audioitem, ShoutcastMetadata shoutcastmetadata) {
        this.audio = audio;
        item = audioitem;
        result = shoutcastmetadata;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.setStreamTrackInfo(item, result);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio146404 audio;
    final AudioItem item;
    final ShoutcastMetadata result;
}
