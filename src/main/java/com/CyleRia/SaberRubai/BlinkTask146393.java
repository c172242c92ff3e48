/*
 * Each run flips the current-time view's visibility and pendingLoad, so posting it repeatedly
 * makes the view blink; while the view is null nothing changes.
 */
package com.CyleRia.SaberRubai;

import android.view.View;

final class BlinkTask146393 implements Runnable
{
final Audio146393 audio;

BlinkTask146393(Audio146393 audio) { this.audio = audio; }

@Override
public final void run()
{
	if (audio.currentTimeView != null)
	{
		if ( audio.pendingLoad)
			audio.currentTimeView.setVisibility(View.VISIBLE);
		else
			audio.currentTimeView.setVisibility(View.INVISIBLE);
		audio.pendingLoad = ! audio.pendingLoad;
	}
}
}
