/*
 * Shows dialog 2 for an Audio146399 item using only its title and description, after closing
 * dialog 3 and clearing the pending-lookup references; the artist, album, year and shoutcast
 * fields are blanked and the scroll offset is reset to 0.
 */
package com.CyleRia.SaberRubai;

final class TrackInfoDisplayTask implements Runnable {
    final Audio146399 activity;
    final AudioItem item;

    TrackInfoDisplayTask(Audio146399 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void run() {
        activity.removeDialog(3);

        activity.metadataTask = null;

        activity.currentItem = null;

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;

        activity.showDialog(2);
    }
}
