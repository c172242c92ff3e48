package com.CyleRia.SaberRubai;

/**
 * Shows dialog 2 using only the item's own fields, with the other fields empty.
 */
final class TrackStartRunnable implements Runnable {
    final Audio146423 activity;
    final AudioItem item;

    TrackStartRunnable(Audio146423 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.resetTrackInfo();
        // The pending track is cleared before the fields are filled.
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
