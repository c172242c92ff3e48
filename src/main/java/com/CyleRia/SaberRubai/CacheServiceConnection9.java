/*
 * On connect, takes the cache service from the binder, marks it bound and requests the cache file.
 * On disconnect, it clears the flag and drops the service reference.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection {

    private final Audio146414 activity;

    CacheServiceConnection9(final Audio146414 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name,
                                         final IBinder service) {
        // The cast expects the binder to be a ServiceBinder whose service is an AudioCacheService;
        // anything else throws ClassCastException.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // cacheBound is true while connected and is reset in onServiceDisconnected.
        activity.cacheBound = true;
        activity.audioCacheService.requestFile("Audio146414_cache.dat");
        Audio146414.getPlaylistName();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        activity.cacheBound = false;
        activity.audioCacheService = null;
        Audio146414.getPlaylistName();
    }

}
