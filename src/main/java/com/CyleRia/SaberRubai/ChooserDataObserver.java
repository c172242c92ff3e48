package com.CyleRia.SaberRubai;

import android.database.DataSetObserver;

/**
 * Refreshes the chooser view when its data set changes.
 */
final class ChooserDataObserver extends DataSetObserver {
  final ActivityChooserView view;

  ChooserDataObserver(ActivityChooserView view) {
    this.view = view;
  }

  @Override
  public final void onChanged() {
    // The base call runs first, then the chooser view is refreshed.
    super.onChanged();
    ActivityChooserView.refreshChooser(view);
  }
}
