/*
 * Tracks the binding to the audio cache service for Audio146421. On connect it stores the service,
 * sets cacheBound and requests this activity's cache file; on disconnect it clears the flag and
 * the reference. Both callbacks then call getPlaylistMode and ignore its return value.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12 implements ServiceConnection{

    final Audio146421 audio;

    CacheServiceConnection12(Audio146421 owner){
        audio = owner;}


    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        audio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audio.cacheBound = true;
        audio.cacheService.requestFile("Audio146421_cache.dat");
        audio.getPlaylistMode();
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        audio.cacheBound = false;
        // On disconnect the flag is cleared and clearCacheBinding runs before getPlaylistMode is
        // called again.
        audio.cacheService = null;
        audio.getPlaylistMode();
    }
}
