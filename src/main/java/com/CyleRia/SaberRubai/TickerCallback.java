/*
 * Blinks the current-time view: each run sets it visible or invisible according to dirty, then
 * inverts dirty so runs alternate; a null view does nothing.
 */
package com.CyleRia.SaberRubai;

import android.view.View;

final class TickerCallback implements Runnable
{
    final Audio146422 audio;

    TickerCallback(Audio146422 owner)
    {
        audio = owner;
    }

    public final void run()
    {
        if(audio.currentTimeView!=null){
            if(audio.dirty){
                audio.currentTimeView.setVisibility(View.VISIBLE);
            }else{
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.dirty = !audio.dirty;
        }
    }
}
