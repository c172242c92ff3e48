/*
 * Each run toggles the current-time view between VISIBLE (0) and INVISIBLE (4), and flips
 * nowPlayingHidden to record the result. Nothing happens while the view is null.
 */
package com.CyleRia.SaberRubai;

final class BlinkRunnable9 implements Runnable {

    final Audio146424 audio;

    BlinkRunnable9(Audio146424 hostAudio146424) {
        audio = hostAudio146424;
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
