package com.CyleRia.SaberRubai;

/**
 * Opens dialog 2 with only the item's title and description; every lookup field stays blank.
 */
final class ShowTrackRunnable implements Runnable {

    ShowTrackRunnable(Audio146403 audio, AudioItem audioitem) {
        this.audio = audio;
        item = audioitem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.infoLoadTask = null;
        // Here pendingItem is cleared before the fields are set, not after as in the lookup callback.
        audio.pendingItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio146403 audio;
    final AudioItem item;
}
