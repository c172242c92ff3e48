/*
 * On each run it shows the activity's current-time view if optionEnabled is true and hides it
 * otherwise, then flips optionEnabled, so repeated runs make the view blink.
 */
package com.CyleRia.SaberRubai;

import android.view.View;

final class BlinkRunnable2 implements Runnable
{
	final Audio146389 activity;
	
	BlinkRunnable2(Audio146389 activity) {
		this.activity = activity;
	}
	
	public void run()
	{
		if (activity.currentTimeView != null) {
			if (activity.optionEnabled) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
		
			activity.optionEnabled = !activity.optionEnabled;
		}
	}
}
