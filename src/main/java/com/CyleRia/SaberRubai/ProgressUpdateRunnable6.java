package com.CyleRia.SaberRubai;

final class ProgressUpdateRunnable6 implements Runnable {
    final Audio146413 audio;

    ProgressUpdateRunnable6(final Audio146413 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        int pos;

        // Without a service nothing happens. Without a seek bar, only the play and pause buttons are
        // updated and nothing is reposted.
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                pos = audio.audioService.getPosition();

                // A position of -1 means none is known. The bar still gets -1, but the text reads
                // 0:00 instead of a formatted time.
                if (pos != -1) {
                    audio.seekBar.setProgress(pos);
                    audio.setTimeText(TimeFormatter.format(pos));
                } else {
                    audio.seekBar.setProgress(pos);
                    audio.setTimeText("0:00");
                }

                // Keep updating once a second while playing
                if (audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
            } else {
                audio.updatePlayPauseButtons(audio.audioService.isPlaying());
            }
        }
    }

}
