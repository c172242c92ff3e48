package com.CyleRia.SaberRubai;

/**
 * Opens the info dialog filled from stream metadata, then calls fetchTrackInfo for the item's URL.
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
        audio.fillTrackInfo(item, result);
        audio.prepareInfoDialog();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        // The fetch starts only after the dialog is shown.
        audio.fetchTrackInfo(item.getUrl());
    }

    final Audio146404 audio;
    final AudioItem item;
    final ShoutcastMetadata result;
}
