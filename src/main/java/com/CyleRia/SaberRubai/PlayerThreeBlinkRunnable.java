/*
 * Each run shows or hides the current-time view according to blinkVisible, then flips the flag.
 * For example, true makes the view VISIBLE and leaves false, so the next run hides it.
 */
package com.CyleRia.SaberRubai;

import android.view.View;

final class PlayerThreeBlinkRunnable implements Runnable {
  final Audio146412 activity;

  PlayerThreeBlinkRunnable(Audio146412 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    // Before the view exists nothing happens, and the flag is not flipped.
    if (activity.currentTimeView != null) {
      if (activity.blinkVisible) {
        activity.currentTimeView.setVisibility(View.VISIBLE);
      }
      else {
        activity.currentTimeView.setVisibility(View.INVISIBLE);
      }
      activity.blinkVisible = !activity.blinkVisible;
    }
  }
}
