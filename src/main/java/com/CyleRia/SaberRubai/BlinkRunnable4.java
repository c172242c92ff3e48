/*
 * One blink step for the current-time view of Audio146403: each run shows or hides the view from
 * blinkVisible (Android visibility 0 is visible, 4 is invisible) and then flips the flag for the
 * next run. While timeCurrent is null, neither happens.
 */
package com.CyleRia.SaberRubai;

final class BlinkRunnable4 implements Runnable {

    BlinkRunnable4(Audio146403 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.timeCurrent != null) {
            if (audio.blinkVisible)
                audio.timeCurrent.setVisibility(0);
            else
                audio.timeCurrent.setVisibility(4);
            Audio146403 target = audio;
            boolean nextVisible;
            if (!audio.blinkVisible)
                nextVisible = true;
            else
                nextVisible = false;
            target.blinkVisible = nextVisible;
        }
    }

    final Audio146403 audio;
}
