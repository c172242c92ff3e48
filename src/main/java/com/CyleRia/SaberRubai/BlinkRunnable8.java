/*
 * Toggles the activity's current-time view between visible and invisible on each run, so running
 * it repeatedly makes the time display blink; it does nothing while that view is null.
 */
package com.CyleRia.SaberRubai;

final class BlinkRunnable8 implements Runnable {
    final Audio146423 activity;

    BlinkRunnable8(Audio146423 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.blinkState) {
                activity.currentTimeView.setVisibility(android.view.View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(android.view.View.INVISIBLE);
            }
            activity.blinkState = !activity.blinkState;
        }
    }
}
