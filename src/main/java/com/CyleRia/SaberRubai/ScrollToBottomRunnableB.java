/*
 * Scrolls the given view to the vertical offset saved in trackInfoScrollY, which is not
 * necessarily the bottom; the track-info setters reset that offset to 0.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class ScrollToBottomRunnableB implements Runnable {
  ScrollToBottomRunnableB(Audio146419 activity, ScrollView view) {
    audio = activity;
    scrollView = view;
  }

  @Override
  public final void run() {
    scrollView.scrollTo(0, audio.trackInfoScrollY);
  }

  final Audio146419 audio;
  final ScrollView scrollView;
}
