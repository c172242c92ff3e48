/*
 * Reacts only to user drags. The service seeks only while it plays this activity's playlist, but
 * the time label always follows the dragged position.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class SeekBarListener5 implements SeekBar.OnSeekBarChangeListener {

  @Override
  public final void onProgressChanged(SeekBar sbar, int progress, boolean fromUser) {
    if (fromUser && audio.audioService != null) {
      if (audio.isPlayingOurPlaylist()) {
        audio.audioService.seekTo(progress);
      }
      // Updated even when no seek happened.
      audio.setTimeCurrent(TimeFormatter.format(progress));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar sbar) {}

  @Override
  public final void onStopTrackingTouch(SeekBar sbar) {}

  final Audio146419 audio;

  SeekBarListener5(Audio146419 activity) {
    audio = activity;
  }
}
