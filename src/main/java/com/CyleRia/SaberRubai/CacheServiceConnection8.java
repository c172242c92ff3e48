package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {
    final Audio146413 audio;

    CacheServiceConnection8(final Audio146413 audio) {
        this.audio = audio;
    }

    /**
     * Once called, indicates that we can use the service.
     */
    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder) {
        // The binder must be a ServiceBinder holding an AudioCacheService, or the cast throws.
        audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        audio.cacheBound = true;

        // Asks the cache service for the cache file named after this activity.
        audio.cacheService.requestFile("Audio146413_cache.dat");
        
        audio.getShuffleMode();

        return;
    }

    /**
     * Indicates that the service has disconnected.
     */
    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // cacheBound records the loss before cacheService is released.
        audio.cacheBound = false;
        audio.cacheService = null;
        audio.getShuffleMode();
        return;
    }

}
