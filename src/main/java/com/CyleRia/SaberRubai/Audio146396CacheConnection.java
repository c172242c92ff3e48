/*
 * Service connection that ties the owner to the cache service. On connect it stores the service,
 * marks the owner bound and requests the owner's cache file. On disconnect it clears both. Each
 * callback ends with a static getPlayMode call whose result is ignored.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio146396CacheConnection implements ServiceConnection
{
   Audio146396CacheConnection(Audio146396 audio)
   {
      owner = audio;
   }

   @Override
   public void onServiceConnected(ComponentName name, IBinder service)
   {
      AudioCacheService localAudioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
      owner.audioCacheService = localAudioCacheService;
      owner.serviceBound = true;
      // audioCacheService was assigned two lines above, so it is non-null here.
      owner.audioCacheService.requestFile("Audio146396_cache.dat");

      Audio146396.getPlayMode();

      return;
   }

   @Override
   public void onServiceDisconnected(ComponentName name)
   {
      // The flag is cleared before the service reference is dropped.
      owner.serviceBound = false;
      owner.audioCacheService = null;

      Audio146396.getPlayMode();
   }

   final Audio146396 owner;
}
