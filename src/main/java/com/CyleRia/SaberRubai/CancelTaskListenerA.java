package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class CancelTaskListenerA implements DialogInterface.OnCancelListener {
  CancelTaskListenerA(Audio146418 activity) {
    audio = activity;
  }

  @Override
  public final void onCancel(DialogInterface arg0) {
    // With no metadataTask, cancelling does nothing. Otherwise the task is cancelled with
    // interruption and dialog 3 is removed.
    if (audio.metadataTask != null) {
      audio.metadataTask.cancel(true);
      audio.gettingTrackInfoItem = null;
      audio.metadataTask = null;
      audio.removeDialog(3);
    }
  }

  final Audio146418 audio;
}
