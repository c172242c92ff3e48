/*
 * Runnable that flips Audio146427's current-time view between visible and hidden on each run,
 * keeping the phase in the activity's blinkOn flag.
 */
package com.CyleRia.SaberRubai;

import android.view.View;

final class BlinkTask implements Runnable {
    private final Audio146427 activity;

    BlinkTask(Audio146427 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // While the view is null, nothing happens and blinkOn is not changed.
        if (activity.timeCurrentView != null) {
            // toggle visibility of the current time
            if (activity.blinkOn) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // When blinkOn is true, the view is shown and the flag turns false, so the next run
            // hides it.
            activity.blinkOn = !activity.blinkOn;
        }
    }
}
