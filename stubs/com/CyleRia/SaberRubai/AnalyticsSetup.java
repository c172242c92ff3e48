package com.CyleRia.SaberRubai;

/**
 * Stands in for the app's analytics set-up, an outside analytics service that is not rebuilt here:
 * analytics is never enabled.
 */
final class AnalyticsSetup {

    static boolean isEnabled() {
        return false;
    }
}
