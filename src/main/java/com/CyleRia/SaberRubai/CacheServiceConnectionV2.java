package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Class: CacheServiceConnectionV2
// Purpose: Implements the ServiceConnection callbacks for binding
//          to the audio cache service.

final class CacheServiceConnectionV2 implements ServiceConnection {

   // region Private Fields

   private final Audio146417 activity;

   // endregion

   // region Constructors

   CacheServiceConnectionV2 (
      Audio146417 activity
   ) {
      this.activity = activity;
   }

   // endregion

   // region Public Methods

   // Method 1: onServiceConnected()
   public final void onServiceConnected (
      ComponentName componentName,
      IBinder service
   ) {

      // The binder must be a ServiceBinder whose service is an AudioCacheService, else the cast
      // throws.
      activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
      activity.isStarted = true;
      // The file name carries the activity class name, so each activity requests its own cache
      // file.
      activity.cacheService.requestFile ("Audio146417_cache.dat");
      activity.getCurrentPosition();

   }

   // Method 2: onServiceDisconnected()
   public final void onServiceDisconnected (
      ComponentName componentName
   ) {
      // isStarted goes false before the cache service is released.
      activity.isStarted = false;
      activity.cacheService = null;
      activity.getCurrentPosition();
   }

   // endregion

}
