/*
 * Restores the Audio146408 track info's scroll position when run. The offset is read at run time,
 * not at construction, so the latest saved value is used.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

/**
 * Brings the track info's scroll view back to the offset saved in trackInfoScrollY.
 */
final class PlayerTwoScrollRunnable implements Runnable {
  final Audio146408 activity;
  final ScrollView scrollView;

  PlayerTwoScrollRunnable(Audio146408 activity, ScrollView scrollView) {
    this.activity = activity;
    this.scrollView = scrollView;
  }

  @Override
  public final void run() {
    scrollView.scrollTo(0, activity.trackInfoScrollY);
  }
}
