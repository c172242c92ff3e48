/*
 * Handles binding to the audio cache service. On connect it stores the service, marks it bound and
 * asks it to request the activity's cache data file by name. On disconnect it clears both the
 * bound flag and the service reference.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
        implements ServiceConnection {
    final Audio146384 audio;

    CacheServiceConnection(Audio146384 audio146384) {
        audio = audio146384;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
    	audio.cacheService = (AudioCacheService)((ServiceBinder) binder).getService();
        audio.serviceBound = true;
        audio.cacheService.requestFile("Audio146384_cache.dat");
        Audio146384.getSavedTrackIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    	audio.serviceBound = false;
    	audio.cacheService = null;
    	Audio146384.getSavedTrackIndex();
    }
}
