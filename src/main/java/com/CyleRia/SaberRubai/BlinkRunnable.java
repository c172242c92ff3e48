/*
 * Each run toggles the current-time view between visible and invisible. It uses the activity's
 * playlistLoaded flag as the toggle state and flips it afterwards. Nothing happens while that view
 * is null.
 */
package com.CyleRia.SaberRubai;

import android.view.View;

final class BlinkRunnable implements Runnable {

    final Audio146384 audio;

    BlinkRunnable(final Audio146384 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.timeCurrentView != null) {
            if (audio.playlistLoaded) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            audio.playlistLoaded = !audio.playlistLoaded;
        }
    }
}
