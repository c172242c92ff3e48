/*
 * Flips the current-time view between visible and hidden on each run, so running it repeatedly
 * makes the time blink; loadingInfo carries the phase from one run to the next.
 */
package com.CyleRia.SaberRubai;

import android.view.View;

final class BlinkRunnable6 implements Runnable {

    private final Audio146414 activity;

    BlinkRunnable6(final Audio146414 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView == null) {
            return;
        }
        if (activity.loadingInfo) {
            activity.timeCurrentView.setVisibility(View.VISIBLE);
        } else {
            activity.timeCurrentView.setVisibility(View.INVISIBLE);
        }
        // The flag flips after it is used, so a true value shows the view now and hides it on the
        // next run.
        activity.loadingInfo = !activity.loadingInfo;

    }
}
