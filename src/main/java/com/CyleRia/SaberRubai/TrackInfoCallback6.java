package com.CyleRia.SaberRubai;

final class TrackInfoCallback6 implements TrackInfoCallback2 {
    final Audio146412 audio;
    final AudioItem item;

    TrackInfoCallback6(final Audio146412 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        // Dialog 3 comes down first; dialog 2 is shown last, after every text field below has been
        // set.
        audio.removeDialog(3);
        Audio146412.access$5000(audio);

        // Set text fields
        audio.itemTitle = item.getTitle();
        // A null info blanks all three fields, so nothing from an earlier track stays on screen.
        if (info != null) {
            audio.infoTitle = info.getTitle();
            audio.infoArtist = info.getArtist();
            audio.infoAlbum = info.getAlbum();
        } else {
            // Use blanks
            audio.infoTitle = "";
            audio.infoArtist = "";
            audio.infoAlbum = "";
        }
        audio.infoNote = "";
        audio.itemSubtitle = item.getSubtitle();
            
        Audio146412.access$4600(audio);
        // Set to true here; DismissFlagListener and ClearFlagClickListener2 set it back to false.
        audio.trackInfoShowing = true;
        Audio146412.access$5300(audio);
        audio.showDialog(2);
    }

}
