/*
 * One blink step for the current-time view of Audio146404: each run shows or hides the view from
 * blinkVisible (Android visibility 0 is visible, 4 is invisible) and then flips the flag for the
 * next run. While currentTimeView is null, neither happens.
 */
package com.CyleRia.SaberRubai;

final class SecondBlinkRunnable implements Runnable {

    SecondBlinkRunnable(Audio146404 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.blinkVisible)
                audio.currentTimeView.setVisibility(0);
            else
                audio.currentTimeView.setVisibility(4);
            Audio146404 target = audio;
            boolean nextVisible;
            if (!audio.blinkVisible)
                nextVisible = true;
            else
                nextVisible = false;
            target.blinkVisible = nextVisible;
        }
    }

    final Audio146404 audio;
}
