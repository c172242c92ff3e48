package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

/**
 * Scrolls the given ScrollView to the activity's saved vertical offset.
 */
final class PlayerOneScrollRunnable implements Runnable {
  final Audio146407 activity;
  final ScrollView scrollView;

  PlayerOneScrollRunnable(Audio146407 activity, ScrollView scrollView) {
    this.activity = activity;
    this.scrollView = scrollView;
  }

  @Override
  public final void run() {
    // Only the vertical offset is restored; the horizontal scroll is always reset to 0.
    scrollView.scrollTo(0, activity.trackInfoScrollY);
  }
}
