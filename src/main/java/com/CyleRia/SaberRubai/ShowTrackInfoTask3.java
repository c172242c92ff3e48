package com.CyleRia.SaberRubai;

    /**
     * Shows dialog 2 with no track info. Title and subtitle come from the item, and all info
     * fields are blanked.
     */
    final class ShowTrackInfoTask3 implements Runnable {
        final Audio146412 audio;
        final AudioItem item;

        ShowTrackInfoTask3(final Audio146412 audio, final AudioItem item) {
            this.audio = audio;
            this.item = item;
        }

        @Override
        public final void run() {
            audio.removeDialog(3);
            Audio146412.access$5000(audio);
            Audio146412.access$5300(audio);
            // Blanks
            audio.itemTitle = item.getTitle();
            audio.infoTitle = "";
            audio.infoArtist = "";
            audio.infoAlbum = "";
            audio.infoNote = "";
            audio.itemSubtitle = item.getSubtitle();
            
            Audio146412.access$4600(audio);
            // Set to true before showDialog(2), as in the other track-info paths.
            audio.trackInfoShowing = true;
            audio.showDialog(2);
            return;
        }
    }
