/*
 * Copies the service position into the seek bar and time label, then reposts progressRunnable
 * after 1000 ms while playing. Without a seek bar it only updates the play buttons.
 */
package com.CyleRia.SaberRubai;

final class ProgressUpdater3 implements Runnable {

  @Override
  public final void run() {
    if (audio.audioService != null) {

      if (!(audio.seekBar == null)) {

        final int audioServicePosition = audio.audioService.getPosition();
        // A position of -1 is not formatted: the bar receives -1 and the label shows 0:00.
        if (!(audioServicePosition == -1)) {
          audio.seekBar.setProgress(audioServicePosition);
          audio.setTimeCurrent(TimeFormatter.format(audioServicePosition));
        } else {
          audio.seekBar.setProgress(audioServicePosition);
          audio.setTimeCurrent("0:00");
        }

        // Once playback stops the loop ends here; nothing reposts until progressRunnable is posted
        // again.
        if (!audio.audioService.isPlaying()) {
          return;
        }
        audio.seekBar.postDelayed(audio.progressRunnable, 1000);
      } else {
        audio.updatePlayButtons(audio.audioService.isPlaying());
      }
    }
  }

  final Audio146418 audio;

  ProgressUpdater3(Audio146418 activity) {
    audio = activity;
  }
}
