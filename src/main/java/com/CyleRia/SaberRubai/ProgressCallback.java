/*
 * Makes the current-time view blink: each run shows or hides it according to blinkOn, then flips
 * the flag so the next run does the opposite; a null view is skipped.
 */
package com.CyleRia.SaberRubai;

import android.view.View;

final class ProgressCallback implements Runnable
{
    final Audio146421 audio;

    ProgressCallback(Audio146421 owner)
    {
        audio = owner;
    }

    public final void run()
    {
        if(audio.currentTimeView!=null){
            if(audio.blinkOn){
                audio.currentTimeView.setVisibility(View.VISIBLE);
            }else{
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.blinkOn = !audio.blinkOn;
        }
    }
}
