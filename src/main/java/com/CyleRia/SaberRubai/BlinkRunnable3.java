/*
 * Each run shows or hides the player's current-time view according to blinkVisible, then flips
 * that flag, so repeated runs make it blink.
 */
package com.CyleRia.SaberRubai;

final class BlinkRunnable3 implements Runnable {
  final Audio146390 player;

  BlinkRunnable3(final Audio146390 player) {
    this.player = player;
  }

  @Override
  public final void run() {
    if (this.player.currentTimeView != null) {
      if (this.player.blinkVisible) {
        this.player.currentTimeView.setVisibility(0);
      } else {
        this.player.currentTimeView.setVisibility(4);
      }

      this.player.blinkVisible = !this.player.blinkVisible;
    }

  }
}
