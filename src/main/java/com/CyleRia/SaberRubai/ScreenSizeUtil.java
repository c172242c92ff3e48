/*
 * Decides whether the screen counts as small, meaning a height of at most 500 raw pixels.
 */
package com.CyleRia.SaberRubai;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenSizeUtil {

    public static boolean isSmallScreen(Context context) {
        boolean small = true;
        DisplayMetrics metrics = new DisplayMetrics();
        if (context != null) {
            // An activity measures its default display; any other context reads the display
            // metrics from its resources.
            if (context instanceof Activity) {
                ((Activity) context).getWindowManager().getDefaultDisplay()
                        .getMetrics(metrics);
            } else {
                Resources resources = context.getResources();
                metrics = new DisplayMetrics();
                // Null resources leave a fresh DisplayMetrics, whose heightPixels of 0 counts as
                // small.
                if (resources != null) {
                    metrics = resources.getDisplayMetrics();
                }
            }
        }
        if (context != null && metrics != null) {
            // For example, heightPixels 480 gives true and 800 gives false. The cutoff is in
            // physical pixels, not density-independent units.
            small = metrics.heightPixels <= 500;
        } else {
            // Without a context or metrics the screen is not treated as small
            small = false;
        }
        return small;
    }
}
