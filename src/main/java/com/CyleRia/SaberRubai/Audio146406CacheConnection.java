package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Service connection for cache service
final class Audio146406CacheConnection implements ServiceConnection {
	final Audio146406 activity;
	Audio146406CacheConnection(final Audio146406 activity) {
		this.activity = activity;
	}
	@Override
    public final void onServiceConnected(final ComponentName name,
    		final IBinder service) {
        // The binder is cast to ServiceBinder, so this only works for an in-process service; any
        // other binder type throws ClassCastException.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheBound = true;
        activity.cacheService.requestFile("Audio146406_cache.dat");
        Audio146406.getTrackNumber();
	}
	@Override
    public final void onServiceDisconnected(final ComponentName name) {
		// cacheBound is cleared before releaseCache runs, then the play mode is read again.
		activity.cacheBound = false;
        Audio146406.releaseCache(activity);
        Audio146406.getTrackNumber();
	}
}
