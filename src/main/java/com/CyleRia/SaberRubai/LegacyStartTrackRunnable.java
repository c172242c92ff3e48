package com.CyleRia.SaberRubai;

/**
 * Shows dialog 2 using only the item's own fields; artist, album, year and shoutcast stay empty.
 */
final class LegacyStartTrackRunnable implements Runnable {
    final Audio146422 activity;
    final AudioItem item;

    LegacyStartTrackRunnable(Audio146422 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.resetTrackInfo();
        // Here the pending track is cleared before the fields are filled.
        activity.clearPendingTrack();
        activity.trackInfoTitle = item.c();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.d();
        activity.prepareTrackInfo();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
