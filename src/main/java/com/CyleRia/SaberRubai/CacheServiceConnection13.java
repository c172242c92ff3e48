/*
 * Tracks the binding to the audio cache service for Audio146422. On connect it stores the service,
 * sets cacheBound and requests this activity's cache file; on disconnect it clears the flag and
 * the reference. Both callbacks end by calling getShuffleMode and ignore its return value.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection13 implements ServiceConnection{

    final Audio146422 audio;

    CacheServiceConnection13(Audio146422 owner){
        audio = owner;}


    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audio.cacheBound = true;
        audio.audioCacheService.requestFile("Audio146422_cache.dat");
        audio.getShuffleMode();
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        audio.cacheBound = false;
        // On disconnect the flag is cleared and the service released before getShuffleMode is
        // called again.
        audio.audioCacheService = null;
        audio.getShuffleMode();
    }
}
