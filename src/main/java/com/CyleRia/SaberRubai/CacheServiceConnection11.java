/*
 * Binds the cache service to the Audio146419 activity. On connect it stores the service, sets
 * cacheServiceBound and loads the saved cache file; on disconnect it clears both, so later null
 * checks see no service.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection11 implements ServiceConnection {
  @Override
  public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
    audio.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
    audio.cacheServiceBound = true;
    audio.audioCacheService.loadCache("Audio146419_cache.dat");
    Audio146419.getPlaybackMode();
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentname) {
    audio.cacheServiceBound = false;
    audio.audioCacheService = null;
    Audio146419.getPlaybackMode();
  }

  final Audio146419 audio;

  CacheServiceConnection11(Audio146419 activity) {
    audio = activity;
  }
}
