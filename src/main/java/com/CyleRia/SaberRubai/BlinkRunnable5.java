/*
 * Each run shows audio.blinkView when blinkOn is true and hides it otherwise, then flips blinkOn,
 * so successive runs alternate; with no view, nothing changes.
 */
package com.CyleRia.SaberRubai;

import android.view.View;

    final class BlinkRunnable5 implements Runnable {
        final Audio146413 audio;

        BlinkRunnable5(final Audio146413 audio) {
            this.audio = audio;
        }

        @Override
        public final void run() {
            if (audio.blinkView != null) {
                if (audio.blinkOn)
                    audio.blinkView.setVisibility(View.VISIBLE);
                else
                    audio.blinkView.setVisibility(View.INVISIBLE);
                audio.blinkOn = !audio.blinkOn;
            }
            return;
        }
    }
