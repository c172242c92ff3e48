/*
 * Each run flips the visibility of Audio146401's timeCurrent view using trackInfoFlag, so posting
 * it repeatedly makes the view blink.
 */
package com.CyleRia.SaberRubai;

import android.view.View;

final class VisibilityBlinkTask146401 implements Runnable {
    final Audio146401 activity;

    VisibilityBlinkTask146401(Audio146401 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.timeCurrent != null) {
            if (activity.trackInfoFlag) {
                activity.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrent.setVisibility(View.INVISIBLE);
            }

            // The flag is only toggled when the view exists; a null view leaves trackInfoFlag
            // unchanged.
            activity.trackInfoFlag = !activity.trackInfoFlag;
        }
    }
}
