package com.CyleRia.SaberRubai;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ad services' interstitial network: it sets up, but never has an ad ready, so no
 * interstitial is ever shown.
 */
class InterstitialHelperBase {
    static boolean enabled;

    static void onStart(Context context) {
    }

    static void onStop(Context context) {
    }

    boolean initializeInterstitial(Activity activity) {
        return true;
    }

    boolean isReadyToShow() {
        return false;
    }

    /**
     * Shows nothing: the runnable handed over runs at once.
     */
    boolean showInterstitial(Activity activity, Runnable doAfter) {
        if (doAfter != null) {
            doAfter.run();
        }
        return false;
    }

    void onDestroy(Activity activity) {
    }
}
