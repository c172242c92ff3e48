/*
 * Keeps Audio146393's cache service reference and bound flag in step with the binding. On connect
 * it asks the service for this activity's own cache file. On connect and on disconnect it calls
 * getPlaylist, so the playlist is reloaded both when the service appears and when it is gone.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection146393 implements ServiceConnection
{
final Audio146393 audio;

CacheServiceConnection146393(Audio146393 audio)  { this.audio = audio; }

@Override
public final void onServiceConnected(ComponentName componentName, IBinder service)
{
	ServiceBinder binder = (ServiceBinder)service;
	audio.audioCacheService = (AudioCacheService)binder.getService();
	audio.cacheServiceBound = true;
	audio.audioCacheService.requestFile("Audio146393_cache.dat");
	
	audio.getPlaylist();
}

@Override
public final void onServiceDisconnected(ComponentName arg0)
{
	audio.cacheServiceBound = false;
	audio.audioCacheService = null;
	audio.getPlaylist();
}
}
