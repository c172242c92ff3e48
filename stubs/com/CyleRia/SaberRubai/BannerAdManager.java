package com.CyleRia.SaberRubai;

import android.app.Activity;

/**
 * Stand-in for the ad services' banner manager. No ad network is built in: it hands out a banner
 * helper that never shows a banner, and the lifecycle calls have nothing to drive.
 */
final class BannerAdManager {
    private final BannerAdHelper bannerHelper = new BannerAdHelper();

    void initialize() {
    }

    void update() {
    }

    BannerAdHelper getBannerHelper() {
        return bannerHelper;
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
