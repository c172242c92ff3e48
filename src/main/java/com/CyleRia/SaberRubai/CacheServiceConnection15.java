/*
 * Tracks the cache service for the host. On connect it stores the service, sets playerReady and
 * asks the service for a cache file with a fixed name. On disconnect it clears playerReady and
 * calls clearAudioCache.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection15 implements ServiceConnection {

    final Audio146424 audio;

    CacheServiceConnection15(Audio146424 Audio146424) {
        audio = Audio146424;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.playerReady = true;
        // The file name is tied to this host class; the Audio146426 connection requests a
        // different one.
        audio.audioCacheService.requestFile("Audio146424_cache.dat");
        Audio146424.getCurrentPlayMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.playerReady = false;
        // The call to clearAudioCache comes after playerReady is cleared.
        Audio146424.clearAudioCache(audio);
        Audio146424.getCurrentPlayMode();
    }
}
