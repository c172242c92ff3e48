package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a broadcast when a "Set as ringtone" operation completes.
 */
public class Audio146422$SetRingtoneReceiver extends BroadcastReceiver
{
   /** The parent activity. */
   final Audio146422 activity;

   /**
    * Instantiates a new set ringtone receiver.
    *
    * @param activity the activity
    */
   public Audio146422$SetRingtoneReceiver(final Audio146422 activity)
   {
      this.activity = activity;
   }

   /* (non-Javadoc)
    * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
    */
   @Override
   public void onReceive(final Context context, final Intent intent)
   {
      final String action = intent.getAction();
      // Both registered actions are matched but lead to no change on screen. Any other action is
      // ignored.
      if ("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action))
      {
         // Nothing is shown when the sound is set.
      }
      else if ("com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action))
      {
         // Nothing is shown on errors.
      }
   }
}
