/*
 * When a dialog button is pressed, whichever button it is, clears showingTrackInfo on the
 * Audio146413 activity, since which is ignored.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class ClearBusyOnClickListener implements DialogInterface.OnClickListener {

    private final Audio146413 activity;

    ClearBusyOnClickListener(final Audio146413 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.showingTrackInfo = false;
    }
}
