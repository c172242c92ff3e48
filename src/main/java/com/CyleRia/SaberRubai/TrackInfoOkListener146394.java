/*
 * OK hook for Audio146394's track info dialog; TrackInfoCancelListener146394 clears the same flag
 * when the dialog is cancelled.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

/**
 * OK on the track info dialog: Audio146394 no longer counts the dialog as showing.
 */
final class TrackInfoOkListener146394 implements DialogInterface.OnClickListener
{
final Audio146394 audio;

TrackInfoOkListener146394(Audio146394 audio) { this.audio = audio; }

@Override
public final void onClick(DialogInterface dialog, int which)
{
	audio.showingTrackInfo = false;
}
}
