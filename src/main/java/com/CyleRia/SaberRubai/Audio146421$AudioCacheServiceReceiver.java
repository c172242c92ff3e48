/*
 * A broadcast receiver whose onReceive only calls a trace switch that always returns false, so any
 * broadcast it gets changes no state.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146421$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio146421 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio146421.isCacheTracingOn();
    }
}
