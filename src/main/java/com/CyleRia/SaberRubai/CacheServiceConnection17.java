package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Used to link to and unlink from the cache service. */
final class CacheServiceConnection17 implements ServiceConnection
{
	final Audio146428 activity;
	
	CacheServiceConnection17(Audio146428 activity) 
	{
		this.activity = activity;
	}
	
	/** @param name The name of the service. 
	 * @param service The binder to the service. */ 
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) 
	{
		// Bind to the audio caching service and hand it the cache data file.
		activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		// cacheBound is set only after cacheService has been assigned.
		activity.cacheBound = true;
		// Every connect requests the same fixed data file name.
		activity.cacheService.requestFile("Audio146428_cache.dat");
		Audio146428.getSelectedType();
	}

	/** @param name The name of the service. */
	@Override
	public final void onServiceDisconnected(ComponentName name) 
	{ 
		activity.cacheBound = false;
		// Unlike the audio connection, a cache disconnect also calls clearCacheReference.
		activity.clearCacheReference();
		Audio146428.getSelectedType();
	}
}
