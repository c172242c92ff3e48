package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart and unregistered in onStop; its onReceive takes no action.
 */
public class Audio146408$SetRingtoneReceiver extends BroadcastReceiver
{
  final Audio146408 activity;
  
  public Audio146408$SetRingtoneReceiver(Audio146408 audio146408)
  {
    super();
    activity = audio146408;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Neither the ringtone-set nor the error broadcast is acted upon.
  }
  
}
