/*
 * Acts only on user drags of the seek bar: the time text always follows the thumb, but the service
 * seeks only while isPlayingPlaylist is true. setProgress calls made by the progress updaters
 * arrive with fromUser false, so they never trigger seekTo.
 */
package com.CyleRia.SaberRubai;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
  final Audio146391 player;

  SeekBarListener3(final Audio146391 player) {
    this.player = player;
  }

  @Override
  public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
    if (fromUser && this.player.audioService != null) {
      if (this.player.isPlayingPlaylist()) {
        this.player.audioService.seekTo(progress);
      }

      this.player.setCurrentTime(Audio146391.formatTime(progress));
    }

  }

  @Override
  public final void onStartTrackingTouch(final SeekBar seekBar) {
  }

  @Override
  public final void onStopTrackingTouch(final SeekBar seekBar) {
  }
}
