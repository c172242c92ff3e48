/*
 * Click listener that sets Audio146426's showingTrackInfo to false whichever dialog button was
 * pressed, since which is ignored.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    private final Audio146426 activity;

    DismissClickListener(Audio146426 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
