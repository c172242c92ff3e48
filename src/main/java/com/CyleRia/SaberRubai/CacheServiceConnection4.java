/*
 * Connects the activity to the AudioCacheService. On connect it stores the service, marks it bound
 * and requests the activity's cache file. On disconnect it clears both the flag and the reference,
 * so the cache tasks' null checks skip all cache work.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection
{

    final Audio146392 activity;

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.cacheBound = false;
        activity.audioCacheService = null;
        Audio146392.getListState();
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheBound = true;
        // The request is made only after the reference and the flag are set.
        activity.audioCacheService.requestFile("Audio146392_cache.dat");
        Audio146392.getListState();
    }

    CacheServiceConnection4(Audio146392 activity)
    {
        this.activity = activity;
    }

}
