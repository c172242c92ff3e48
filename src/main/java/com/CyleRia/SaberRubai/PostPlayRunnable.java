/*
 * Runnable for Audio146413 that closes dialog 3, stores the item and metadata through
 * setTrackInfo, and resets the track info view before opening dialog 2.
 */
package com.CyleRia.SaberRubai;

    /**
     * Fills in and shows dialog 2 for an item with its Shoutcast metadata.
     */
    final class PostPlayRunnable implements Runnable {
        final Audio146413 audio;
        final AudioItem item;
        final ShoutcastMetadata info;

        PostPlayRunnable(final Audio146413 audio, final AudioItem item, final ShoutcastMetadata info) {
            this.audio = audio;
            this.item = item;
            this.info = info;
        }

        @Override
        public final void run() {
            // Dialog 3 is removed first, so it is gone before dialog 2 opens.
            audio.removeDialog(3);
            audio.setTrackInfo(item, info);
                
            audio.resetTrackInfoView();
            audio.showingTrackInfo = true;
            audio.showDialog(2);
        }
    }
