/*
 * ServiceConnection that stores the bound AudioCacheService and a cacheBound flag on Audio146427,
 * and asks the service for the activity's cache file once it connects.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection16 implements ServiceConnection {
    private final Audio146427 activity;

    CacheServiceConnection16(Audio146427 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to ServiceBinder, so this only works for a service whose binder is of
        // that type.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheBound = true;
        activity.audioCacheService.requestFile("Audio146427_cache.dat");

        Audio146427.getSavedIndex();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.cacheBound = false;
        // Clearing the reference as well as the flag lets null checks on audioCacheService see
        // that the service is gone.
        activity.audioCacheService = null;
        Audio146427.getSavedIndex();
    }
}
