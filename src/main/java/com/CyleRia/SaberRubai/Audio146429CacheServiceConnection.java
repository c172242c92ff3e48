/*
 * Binds Audio146429 to AudioCacheService: on connection it casts the binder to ServiceBinder to
 * reach the service, sets the bound flag, and asks for the file Audio146429_cache.dat.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the audio cache service while bound, and asks it for this screen's cache file.
 */
final class Audio146429CacheServiceConnection implements ServiceConnection {
	final Audio146429 audio;

	Audio146429CacheServiceConnection(Audio146429 audin) {
		audio = audin;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		audio.playlistServiceBound = true;
		audio.audioCacheService.requestFile("Audio146429_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Both the flag and the reference are cleared, so code that checks audioCacheService for
		// null stops using it.
		audio.playlistServiceBound = false;
		audio.audioCacheService = null;
	}
}
