/*
 * Each run shows the current-time view when stopRequested is true and hides it otherwise, then
 * flips stopRequested, so repeated runs make it blink.
 */
package com.CyleRia.SaberRubai;

final class BlinkRunnableAlt implements Runnable {
  final Audio146391 player;

  BlinkRunnableAlt(final Audio146391 player) {
    this.player = player;
  }

  @Override
  public final void run() {
    if (this.player.currentTimeView != null) {
      if (this.player.stopRequested) {
        this.player.currentTimeView.setVisibility(0);
      } else {
        this.player.currentTimeView.setVisibility(4);
      }

      this.player.stopRequested = !this.player.stopRequested;
    }

  }
}
