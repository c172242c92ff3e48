/*
 * Stores the cache service on the activity when it connects, sets bindingPending and requests this
 * activity's own cache file; disconnecting clears both fields.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10
implements ServiceConnection
{

	final Audio146415 activity;

	CacheServiceConnection10(Audio146415 audio)
	{
		activity = audio;
	}

	@Override
	public void onServiceConnected(ComponentName className,
		IBinder service)
	{
		// The binder has to be a ServiceBinder wrapping an AudioCacheService, or these casts throw
		// ClassCastException.
		activity.cacheService =
			(AudioCacheService) ((ServiceBinder)service).getService();
		activity.bindingPending = true;

		activity.cacheService.requestFile(
			"Audio146415_cache.dat");

		Audio146415.getPlaybackMode();
	}

	@Override
	public void onServiceDisconnected( ComponentName className )
	{
		// Cleared before the service is dropped.
		activity.bindingPending = false;
		activity.cacheService = null;

		Audio146415.getPlaybackMode();
	}

}
