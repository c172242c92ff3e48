/*
 * Connection callbacks for the cache service used by Audio146401: connecting stores the service,
 * sets cacheFlag, requests the activity's cache file and re-reads the play mode, while
 * disconnecting clears both fields before re-reading the play mode.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection146401 implements ServiceConnection {
    final Audio146401 activity;

    CacheServiceConnection146401(Audio146401 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheFlag = true;

        activity.audioCacheService.requestFile("Audio146401_cache.dat");

        activity.getPlayMode();
    }

    public final void onServiceDisconnected(ComponentName arg0) {
        activity.cacheFlag = false;

        activity.audioCacheService = null;
        activity.getPlayMode();
    }
}
