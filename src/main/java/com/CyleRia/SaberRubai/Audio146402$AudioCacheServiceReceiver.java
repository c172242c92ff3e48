/*
 * A broadcast receiver that keeps a reference to the Audio146402 activity in a field and does
 * nothing when a broadcast arrives.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146402$AudioCacheServiceReceiver

extends BroadcastReceiver {

    Audio146402 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
