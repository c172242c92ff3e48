package com.CyleRia.SaberRubai;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the ad services' banner network: no banner is ever shown, the container is left as
 * it is.
 */
final class BannerAdHelper {

    boolean showBanner(Activity activity, ViewGroup adContainer, ScrollDirection direction) {
        return false;
    }
}
