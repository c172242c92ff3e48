package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

/**
 * Only changes made by the user are handled, and only while the audio service is bound.
 */
final class PlayerThreeSeekListener implements
    SeekBar.OnSeekBarChangeListener {
  final Audio146412 activity;

  PlayerThreeSeekListener(Audio146412 activity) {
    this.activity = activity;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Programmatic setProgress calls report fromUser false and are ignored, so progress updates
    // never trigger a seek.
    if (fromUser && (activity.audioService != null)) {
      if (activity.isPlayingPlaylist()) {
        // Seeking only applies to the service's current playlist; otherwise only the time label
        // moves.
        activity.audioService.seekTo(progress);
      }
      activity.setCurrentTimeText(TimeFormatter.format(progress));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {
    // Do nothing.
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
    // Do nothing.
  }
}
