/*
 * Tracks the binding of AudioCacheService for Audio146403. On connect it takes the service from
 * the ServiceBinder, sets serviceStarted and requests this activity's own cache file. On
 * disconnect it clears both, so other code must null-check audioCacheService.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {

    CacheServiceConnection7(Audio146403 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.serviceStarted = true;
        audio.audioCacheService.requestFile("Audio146403_cache.dat");
        Audio146403.currentPlaylistKey();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        audio.serviceStarted = false;
        audio.audioCacheService = null;
        Audio146403.currentPlaylistKey();
    }

    final Audio146403 audio;
}
