/*
 * Each run flips the visibility of Audio146399's current-time view using blinkState, so posting it
 * repeatedly makes the view blink.
 */
package com.CyleRia.SaberRubai;

import android.view.View;

final class VisibilityBlinkTask implements Runnable {
    final Audio146399 activity;

    VisibilityBlinkTask(Audio146399 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.blinkState) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // The state is only toggled when the view exists; a null view leaves blinkState
            // unchanged.
            activity.blinkState = !activity.blinkState;
        }
    }
}
