package com.CyleRia.SaberRubai;

final class PlayerThreeProgressRunnable implements Runnable {
  final Audio146412 activity;

  PlayerThreeProgressRunnable(Audio146412 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    if (activity.audioService != null) {
      int pos;
      if (activity.seekBar != null) {
        pos = activity.audioService.getPosition();
        // A position of -1 shows 0:00 in the time label instead of a formatted time.
        if (pos != -1) {
          activity.seekBar.setProgress(pos);
          activity.setCurrentTimeText(TimeFormatter.format(pos));
        }
        else {
          activity.seekBar.setProgress(pos);
          activity.setCurrentTimeText("0:00");
        }
        // And keep updating the progress bar while the song is in progress.
        if (activity.audioService.isPlaying()) {
          // Reschedules itself every 1000 ms only while playing; once playback stops, updates end
          // until posted again.
          activity.seekBar.postDelayed(activity.progressRunnable, 1000);
        }
      }
      // The seek bar isn't set up yet.
      else {
        activity.updatePlayPauseButtons(activity.audioService.isPlaying());
      }
    }
  }
}
