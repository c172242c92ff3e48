/*
 * Links the activity to the audio cache service. On connect it takes the service from the binder,
 * marks it bound and asks it for the activity's cache file; on disconnect it clears both.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection14 implements ServiceConnection {
    final Audio146423 activity;

    CacheServiceConnection14(Audio146423 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast assumes the binder is a ServiceBinder; any other binder type throws
        // ClassCastException here.
        ServiceBinder serviceBinder = (ServiceBinder) iBinder;
        activity.audioCacheService = (AudioCacheService) serviceBinder.getService();
        activity.serviceBound = true;
        activity.audioCacheService.requestFile("Audio146423_cache.dat");
        Audio146423.getListPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // The flag is cleared before the cache service reference is released.
        activity.serviceBound = false;
        activity.audioCacheService = null;
        Audio146423.getListPosition();
    }
}
