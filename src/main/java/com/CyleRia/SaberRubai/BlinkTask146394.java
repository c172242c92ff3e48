package com.CyleRia.SaberRubai;

import android.view.View;

/**
 * Each run flips currentTimeView's visibility and playRequested, so repeated runs make the view
 * blink.
 */
final class BlinkTask146394 implements Runnable
{
final Audio146394 audio;

BlinkTask146394(Audio146394 audio) { this.audio = audio; }

@Override
public final void run()
{
	if (audio.currentTimeView != null)
	{
		if (audio.playRequested)
			audio.currentTimeView.setVisibility(View.VISIBLE);
		else
			audio.currentTimeView.setVisibility(View.INVISIBLE);
		audio.playRequested = ! audio.playRequested;
	}
}
}
