/*
 * Copies the service's position into the seek bar and the time text, then reposts progressRunnable
 * after 1000 ms while the service is playing, so the loop ends on its own once playback stops.
 */
package com.CyleRia.SaberRubai;

final class ProgressUpdater2 implements Runnable {
  final Audio146390 player;

  ProgressUpdater2(final Audio146390 player) {
    this.player = player;
  }

  @Override
  public final void run() {
    if (this.player.audioService != null) {
      if (this.player.seekBar != null) {
        final int pos = this.player.audioService.getPosition();
        // A position of -1 still goes to the seek bar, but the text shows 0:00 instead of a
        // formatted time.
        if (pos != -1) {
          this.player.seekBar.setProgress(pos);
          this.player.setCurrentTime(Audio146390.formatTime(pos));
        } else {
          this.player.seekBar.setProgress(pos);
          this.player.setCurrentTime("0:00");
        }

        if (this.player.audioService.isPlaying()) {
          this.player.seekBar.postDelayed(this.player.progressRunnable, 1000L);
        }
      } else {
        // With no seek bar, syncView is called and nothing is reposted.
        this.player.syncView();
      }

    }
  }
}
