/*
 * Each run shows the current-time view if blinkVisible is set and hides it otherwise, then flips
 * the flag. It does nothing while that view is null.
 */
package com.CyleRia.SaberRubai;

import android.view.View;

final class BlinkRunnable7 implements Runnable {

  @Override
  public final void run() {
    if (audio.timeCurrentView != null) {
      if (audio.blinkVisible) {
        audio.timeCurrentView.setVisibility(View.VISIBLE);
      } else {
        audio.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      audio.blinkVisible = !audio.blinkVisible;
    }
  }

  final Audio146419 audio;

  BlinkRunnable7(Audio146419 activity) {
    audio = activity;
  }
}
