package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class CancelTaskListenerB implements DialogInterface.OnCancelListener {
  CancelTaskListenerB(Audio146419 activity) {
    audio = activity;
  }

  @Override
  public final void onCancel(DialogInterface arg0) {
    // With no infoTask, cancelling does nothing. Otherwise the task is cancelled with
    // interruption and dialog 3 is removed.
    if (audio.infoTask != null) {
      audio.infoTask.cancel(true);
      audio.pendingItem = null;
      audio.infoTask = null;
      audio.removeDialog(3);
    }
  }

  final Audio146419 audio;
}
