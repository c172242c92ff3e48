/*
 * Connection callbacks for the cache service of Audio146399: connecting stores the service, sets
 * serviceBound and requests the activity's cache file, disconnecting reverses both fields, and
 * either way getPlayMode is called afterwards.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
    final Audio146399 activity;

    CacheServiceConnection6(Audio146399 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;

        activity.audioCacheService.requestFile("Audio146399_cache.dat");

        activity.getPlayMode();
    }

    public final void onServiceDisconnected(ComponentName arg0) {
        activity.serviceBound = false;

        // With this field null, CacheRefreshTask7 finds no cache service and does nothing.
        activity.audioCacheService = null;
        activity.getPlayMode();
    }
}
