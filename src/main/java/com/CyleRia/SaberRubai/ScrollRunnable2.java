package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
  final Audio146390 player;
  final ScrollView view;

  ScrollRunnable2(final Audio146390 player, final ScrollView view) {
    this.player = player;
    this.view = view;
  }

  @Override
  public final void run() {
    // Restores only the vertical offset; the horizontal scroll is always set to 0.
    this.view.scrollTo(0, this.player.trackInfoScrollY);
  }
}
