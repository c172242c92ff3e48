/*
 * Shows the track-info dialog for one item without fetched metadata. It closes dialog 3 and clears
 * the pending task state. The title and description come from the item, while artist, album, year
 * and Shoutcast are left empty.
 */
package com.CyleRia.SaberRubai;

final class ShowTrackInfoRunnable2 implements Runnable {

    final Audio146424 audio;
    final AudioItem item;

    ShowTrackInfoRunnable2(Audio146424 hostAudio146424, AudioItem itemRef) {
        audio = hostAudio146424;
        item = itemRef;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        // Task and flag are cleared before the fields are filled, so the host no longer sees a
        // pending fetch when dialog 2 opens.
        Audio146424.clearInfoTask(audio);
        Audio146424.clearGettingTrackInfo(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio146424.resetTrackInfoScroll(audio);
        // showingTrackInfo is set before showDialog(2), in the same order the other info paths
        // use.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
