/*
 * Cancelling the dialog clears showingTrackInfo, the same effect DialogOkListener3 has for the
 * button.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class LoadDialogCancelListener implements DialogInterface.OnCancelListener
{
final Audio146393 audio;

LoadDialogCancelListener(Audio146393 audio) { this.audio = audio; }

@Override
public final void onCancel(DialogInterface dialog)
{
	audio.showingTrackInfo = false;
}
}
