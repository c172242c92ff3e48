package com.CyleRia.SaberRubai;

/**
 * Opens dialog 2 with only the item's title and description; every lookup field stays blank.
 */
final class SecondShowTrackRunnable implements Runnable {

    SecondShowTrackRunnable(Audio146404 audio, AudioItem audioitem) {
        this.audio = audio;
        item = audioitem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.resetInfoState();
        // Here clearTrackInfo runs before the fields are set, not after as in the lookup callback.
        audio.clearTrackInfo();
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoExtra = item.getDescription();
        audio.prepareInfoDialog();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio146404 audio;
    final AudioItem item;
}
