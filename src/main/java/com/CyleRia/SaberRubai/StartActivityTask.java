/*
 * Starts an activity from a context and intent stored at construction, so the launch can be posted
 * and run later on.
 */
package com.CyleRia.SaberRubai;

import android.content.Context;
import android.content.Intent;

public final class StartActivityTask implements Runnable {

   private final Context context;
   private final Intent  intent;

   public StartActivityTask (
      Context context,
      Intent intent
   ) {
      this.context	= context;
      this.intent	= intent;
   }

   public final void run () {
      context.startActivity (intent);
   }

}
