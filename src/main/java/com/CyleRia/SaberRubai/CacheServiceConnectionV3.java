package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Class: CacheServiceConnectionV3
// Purpose: Implements the ServiceConnection callbacks for binding
//          to the audio cache service.

final class CacheServiceConnectionV3 implements ServiceConnection {

   // region Private Fields

   private final Audio146418 activity;

   // endregion

   // region Constructors

   CacheServiceConnectionV3 (
      Audio146418 activity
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
      activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
      activity.cacheBound = true;
      // The file name carries the activity class name, so each activity requests its own cache
      // file.
      activity.audioCacheService.requestFile ("Audio146418_cache.dat");
      activity.getCurrentPosition();

   }

   // Method 2: onServiceDisconnected()
   public final void onServiceDisconnected (
      ComponentName componentName
   ) {
      // cacheBound goes false before the cache service is dropped.
      activity.cacheBound = false;
      activity.audioCacheService = null;
      activity.getCurrentPosition();
   }

   // endregion

}
