package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts when the AudioCacheService changes the state of the
 * cache for an item.
 */
public class Audio146422$AudioCacheServiceReceiver extends BroadcastReceiver
{

   /** The parent activity. */
   Audio146422 activity;

   /* (non-Javadoc)
    * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
    */
   @Override
   public void onReceive(Context context, Intent intent)
   {
      // Broadcasts are received but cause no change, whether or not an activity is attached.
      if (activity != null)
      {
         // Nothing to do.
      }
   }

}
