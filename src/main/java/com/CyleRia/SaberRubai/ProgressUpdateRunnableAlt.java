/*
 * Copies the service position into the seek bar and time label, and reposts the host's updater one
 * second later while playback runs. Once the service stops playing, the one-second loop ends.
 */
package com.CyleRia.SaberRubai;

final class ProgressUpdateRunnableAlt implements Runnable {

    final Audio146426 audio;

    ProgressUpdateRunnableAlt(Audio146426 hostAudio146426) {
        audio = hostAudio146426;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // For -1 the seek bar still receives -1, but the label is set to 0:00 instead of a
                // formatted value.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    // The field progressUpdater is posted, not this instance, so the loop depends
                    // on what that field holds.
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            } else {
                // Without a seek bar only the play/pause buttons are synced, and the loop stops
                // here.
                audio.updatePlayPauseButtons(audio.audioService.isPlaying());
            }
        }
    }
}
