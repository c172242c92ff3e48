package com.CyleRia.SaberRubai;

    /**
     * Fills in and shows dialog 2 for an item with its Shoutcast metadata. After showDialog(2), it
     * passes the item URL to access$4100.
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
            audio.removeDialog(3);
            Audio146413.access$3200(audio, item, info);
                
            Audio146413.access$4600(audio);
            audio.trackInfoShowing = true;
            audio.showDialog(2);
            
            Audio146413.access$4100(audio, item.getUrl());
        }
    }
