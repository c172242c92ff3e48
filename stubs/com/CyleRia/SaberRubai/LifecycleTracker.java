package com.CyleRia.SaberRubai;

import android.app.Activity;

/**
 * Stand-in for the ad services' lifecycle tracking: no ad service runs, so there is nothing to
 * tell.
 */
final class LifecycleTracker {

    void initialize() {
    }

    void onStart() {
    }

    void onStop() {
    }

    void onResume(Activity activity) {
    }

    void onPause(Activity activity) {
    }

    void onDestroy(Activity activity) {
    }
}
