/*
 * Tracks the cache service binding for the activity. On connect it stores the service, sets
 * active, requests the activity's cache file and calls getPlayOrder. On disconnect it clears
 * active and the service reference, then calls getPlayOrder again.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerThreeCacheConnection implements ServiceConnection {
  final Audio146412 activity;

  PlayerThreeCacheConnection(Audio146412 activity) {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName className, IBinder boundService) {
    AudioCacheService cs = (AudioCacheService) ((ServiceBinder) boundService).getService();
    // The field is assigned first because requestFile below is called through it.
    activity.audioCacheService = cs;
    activity.active = true;
    activity.audioCacheService.requestFile("Audio146412_cache.dat");
    activity.getPlayOrder();
  }

  @Override
  public final void onServiceDisconnected(ComponentName className) {
    activity.active = false;
    activity.audioCacheService = null;
    activity.getPlayOrder();
  }
}
