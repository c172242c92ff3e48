package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Not registered in Audio146408's onStart, which registers only the other three receivers.
 */
public class Audio146408$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Audio146408 activity;
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Audio cache broadcasts are not acted upon.
  }
}
