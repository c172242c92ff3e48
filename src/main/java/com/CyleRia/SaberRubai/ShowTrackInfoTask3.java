/*
 * Shows dialog 2 for an item without metadata: it closes dialog 3, clears the pending metadata
 * task and item, takes title and description from the item with the other fields blank, and resets
 * the scroll position.
 */
package com.CyleRia.SaberRubai;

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
            audio.metadataTask = null;
            audio.trackInfoItem = null;
            // Blanks
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoYear = "";
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoShoutcast = "";
            audio.trackInfoDescription = item.getDescription();
            
            // Zero makes ScrollToRunnable scroll the info view back to the top.
            audio.trackInfoScrollY = 0;
            audio.showingTrackInfo = true;
            audio.showDialog(2);
            return;
        }
    }
