package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

/**
 * Scrolls the given ScrollView to the activity's saved vertical offset.
 */
final class PlayerThreeScrollRunnable implements Runnable {
  final Audio146412 activity;
  final ScrollView scrollView;

  PlayerThreeScrollRunnable(Audio146412 activity, ScrollView scrollView) {
    this.activity = activity;
    this.scrollView = scrollView;
  }

  @Override
  public final void run() {
    // Only the vertical offset is restored; the horizontal scroll is always reset to 0.
    scrollView.scrollTo(0, activity.trackInfoScrollY);
  }
}
