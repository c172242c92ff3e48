/*
 * Toggles the visibility of currentTimeView on each run, using loadingPlaylist as the blink phase,
 * and does nothing when the view is null.
 */
package com.CyleRia.SaberRubai;

import android.view.View;

final class BlinkIndicatorRunnable implements Runnable
{

    final Audio146392 activity;

    @Override
    public final void run()
    {
        if (activity.currentTimeView != null)
        {
            if (activity.loadingPlaylist)
            {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            else
            {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Flipping the flag makes the next run show the opposite state; this runnable does not
            // repost itself.
            activity.loadingPlaylist = !activity.loadingPlaylist;
        }
    }

    BlinkIndicatorRunnable(Audio146392 activity)
    {
        this.activity = activity;
    }

}
