/*
 * Each run sets the current-time view VISIBLE when metadataEnabled is true and INVISIBLE when it
 * is false, then flips metadataEnabled. Two runs in a row therefore show and then hide the view.
 */
package com.CyleRia.SaberRubai;

import android.view.View;

final class PlayerTwoBlinkRunnable implements Runnable {
  final Audio146408 activity;

  PlayerTwoBlinkRunnable(Audio146408 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    // If the view is not created yet, nothing changes, including the flag.
    if (activity.timeCurrentView != null) {
      if (activity.metadataEnabled) {
        activity.timeCurrentView.setVisibility(View.VISIBLE);
      }
      else {
        activity.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      activity.metadataEnabled = !activity.metadataEnabled;
    }
  }
}
