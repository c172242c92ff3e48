/*
 * Each run flips the current-time view between VISIBLE (0) and INVISIBLE (4), and inverts
 * nowPlayingHidden to record which was applied. It does nothing while the view is null.
 */
package com.CyleRia.SaberRubai;

final class BlinkRunnableAlt2 implements Runnable {

    final Audio146426 audio;

    BlinkRunnableAlt2(Audio146426 hostAudio146426) {
        audio = hostAudio146426;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.nowPlayingHidden) {
                audio.currentTimeView.setVisibility(0);
            } else {
                audio.currentTimeView.setVisibility(4);
            }
            audio.nowPlayingHidden = !audio.nowPlayingHidden;
        }
    }
}
