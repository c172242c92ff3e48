/*
 * Tracks the cache service for the host. On connect it stores the service, sets playerReady and
 * requests a cache file with a fixed name. On disconnect it clears playerReady and drops the
 * service reference.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {

    final Audio146426 audio;

    CacheServiceConnectionAlt(Audio146426 Audio146426) {
        audio = Audio146426;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.playerReady = true;
        // The name differs from the one requested for Audio146424, so each host class asks for its
        // own file.
        audio.audioCacheService.requestFile("Audio146426_cache.dat");
        Audio146426.getCurrentPlayMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.playerReady = false;
        // After this, any null check on audioCacheService treats the cache as absent.
        audio.audioCacheService = null;
        Audio146426.getCurrentPlayMode();
    }
}
