/*
 * Stores the cache service on the list activity when it connects, sets cacheBound and requests
 * that activity's own cache file; disconnecting clears both.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ListCacheServiceConnection
implements ServiceConnection
{

	final Audio146416 activity;

	ListCacheServiceConnection(Audio146416 audio)
	{
		activity = audio;
	}

	@Override
	public void onServiceConnected(ComponentName className,
		IBinder service)
	{
		// requestFile below goes through this field, so the field has to be set first.
		activity.cacheService =
			(AudioCacheService) ((ServiceBinder)service).getService();
		activity.cacheBound = true;

		activity.cacheService.requestFile(
			"Audio146416_cache.dat");

		Audio146416.getPlaybackMode();
	}

	@Override
	public void onServiceDisconnected( ComponentName className )
	{
		activity.cacheBound = false;
		activity.cacheService = null;

		Audio146416.getPlaybackMode();
	}

}
