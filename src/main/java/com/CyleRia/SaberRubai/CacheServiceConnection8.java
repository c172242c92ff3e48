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
        
        Audio146413.access$4800();

        return;
    }

    /**
     * Indicates that the service has disconnected.
     */
    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // cacheService is not nulled on disconnect; only cacheBound records the loss.
        audio.cacheBound = false;
        Audio146413.access$7800(audio);
        Audio146413.access$4800();
        return;
    }

}
