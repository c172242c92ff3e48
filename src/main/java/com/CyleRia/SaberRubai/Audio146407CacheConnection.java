package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Service connection for cache service
final class Audio146407CacheConnection implements ServiceConnection {
	final Audio146407 activity;
	Audio146407CacheConnection(final Audio146407 activity) {
		this.activity = activity;
	}
	@Override
    public final void onServiceConnected(final ComponentName name,
    		final IBinder service) {
        // The binder is cast to ServiceBinder, so this only works for an in-process service; any
        // other binder type throws ClassCastException.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheBound = true;
        activity.audioCacheService.requestFile("Audio146407_cache.dat");
        Audio146407.getPlayMode();
	}
	@Override
    public final void onServiceDisconnected(final ComponentName name) {
		// cacheBound is cleared before releaseCache runs, then the play mode is read again.
		activity.cacheBound = false;
        Audio146407.releaseCache(activity);
        Audio146407.getPlayMode();
	}
}
