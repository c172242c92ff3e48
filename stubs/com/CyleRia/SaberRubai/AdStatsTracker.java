package com.CyleRia.SaberRubai;

/**
 * Stand-in for the ad services' statistics: no ad is shown, so none are kept.
 */
final class AdStatsTracker {

    void initialize() {
    }
}
