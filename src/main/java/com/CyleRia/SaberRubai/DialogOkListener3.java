/*
 * Pressing the dialog's button clears showingTrackInfo, so the track-info dialog is no longer
 * marked as showing.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class DialogOkListener3 implements DialogInterface.OnClickListener
{
final Audio146393 audio;

DialogOkListener3(Audio146393 audio)	{ this.audio = audio; }

@Override
public final void onClick(DialogInterface dialog, int which)
{
	audio.showingTrackInfo = false;
}
}
