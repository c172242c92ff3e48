/*
 * Cancelling the dialog stops any pending metadata lookup and clears its task, its pending item
 * and dialog 3. When no task exists, nothing happens.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class PlayerTwoCancelTaskListener implements DialogInterface.OnCancelListener {
  final Audio146408 activity;

  PlayerTwoCancelTaskListener(Audio146408 activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (activity.metadataTask != null) {
      activity.metadataTask.cancel(true);
      activity.metadataTask = null;
      activity.pendingItem = null;
      activity.removeDialog(3);
    }
  }
}
