/*
 * Syncs the seek bar and current-time label of Audio146403 with the position reported by
 * AudioService. It reposts progressRunnable after 1000 ms only while the service is playing; once
 * isPlaying is false, nothing is reposted here.
 */
package com.CyleRia.SaberRubai;

final class ProgressUpdateRunnable5 implements Runnable {

    ProgressUpdateRunnable5(Audio146403 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null)
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the label shows 0:00
                // instead of a formatted time.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setTimeCurrent(TimeFormatter.format(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setTimeCurrent("0:00");
                }
                if (audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
            } else {
                // Without a seek bar, only the play/pause buttons are synced; with no service,
                // nothing happens.
                audio.updatePlayPauseButtons(audio.audioService.isPlaying());
            }
    }

    final Audio146403 audio;
}
