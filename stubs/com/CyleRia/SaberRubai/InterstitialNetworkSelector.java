package com.CyleRia.SaberRubai;

/**
 * Stand-in for the ad services' choice of interstitial network: there is one network, the
 * stand-in that never has an ad ready.
 */
final class InterstitialNetworkSelector {
    private final InterstitialHelperBase network = new InterstitialHelperBase();

    void initialize() {
    }

    InterstitialHelperBase selectNext() {
        return network;
    }
}
