/*
 * Toggles the activity's blink view between visible and invisible on each run, and does nothing
 * while the view is null.
 */
package com.CyleRia.SaberRubai;

import android.view.View;

final class BlinkRunnable10 implements Runnable
{
	final Audio146428 activity;
	
	BlinkRunnable10(Audio146428 activity) 
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		if (activity.blinkView != null)
		{
			if (activity.showBlink == true) 
			{ 
				activity.blinkView.setVisibility(View.VISIBLE);
			}
			else { activity.blinkView.setVisibility(View.INVISIBLE); }
			
			// Flipping the flag makes the next run show the opposite state.
			activity.showBlink = !activity.showBlink;
		}
	}
}
