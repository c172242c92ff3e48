/*
 * Cancel hook for Audio146394's track info dialog: it clears showingTrackInfo, the flag
 * TrackInfoOkListener146394 also clears, and touches nothing else.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

/**
 * Back on the track info dialog does what OK does: the dialog no longer counts as showing.
 */
final class TrackInfoCancelListener146394 implements DialogInterface.OnCancelListener
{
final Audio146394 audio;

TrackInfoCancelListener146394(Audio146394 audio) { this.audio = audio; }

@Override
public final void onCancel(DialogInterface dialog)
{
	audio.showingTrackInfo = false;
}
}
