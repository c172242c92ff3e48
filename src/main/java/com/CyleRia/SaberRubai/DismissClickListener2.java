/*
 * Click listener that sets Audio146427's showingTrackInfo to false on any dialog button press, as
 * the which argument is ignored.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class DismissClickListener2 implements DialogInterface.OnClickListener {
    private final Audio146427 activity;

    DismissClickListener2(Audio146427 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
