/*
 * Tracks the binding of AudioCacheService for Audio146404. On connect it takes the service from
 * the ServiceBinder, sets serviceStarted and requests this activity's own cache file. On
 * disconnect it clears both, so other code must null-check cacheService.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondCacheServiceConnection implements ServiceConnection {

    SecondCacheServiceConnection(Audio146404 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        audio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.serviceStarted = true;
        audio.cacheService.requestFile("Audio146404_cache.dat");
        Audio146404.currentPlaylistKey();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        audio.serviceStarted = false;
        audio.cacheService = null;
        Audio146404.currentPlaylistKey();
    }

    final Audio146404 audio;
}
