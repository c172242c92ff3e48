/*
 * Tracks Audio146405's binding to AudioCacheService. On connect it stores the service, sets
 * cacheServiceConnected and requests the "Audio146405_cache.dat" file from it. On disconnect it
 * clears the flag and calls cacheFlag.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerCacheServiceConnection implements ServiceConnection
{
	final Audio146405	activity;

	PlayerCacheServiceConnection(Audio146405 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// Throws ClassCastException unless the binder is a ServiceBinder wrapping an
		// AudioCacheService.
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.cacheServiceConnected = true;
		activity.cacheService.requestFile("Audio146405_cache.dat");

		Audio146405.getTrackNumber();
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// Clears cacheServiceConnected but keeps the cacheService reference.
		activity.cacheServiceConnected = false;
		Audio146405.cacheFlag();
		Audio146405.getTrackNumber();
	}
}
