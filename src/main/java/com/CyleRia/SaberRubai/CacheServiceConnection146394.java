/*
 * Tracks Audio146394's cache service and bound flag as the binding comes and goes. Connecting
 * requests this activity's own cache file, and both connecting and disconnecting call getPlaylist
 * again.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection146394 implements ServiceConnection
{
final Audio146394 audio;

CacheServiceConnection146394(Audio146394 audio)  { this.audio = audio; }

@Override
public final void onServiceConnected(ComponentName componentName, IBinder service)
{
	ServiceBinder binder = (ServiceBinder)service;
	audio.cacheService = (AudioCacheService)binder.getService();
	audio.bound = true;
	audio.cacheService.requestFile("Audio146394_cache.dat");
	
	audio.getPlaylist();
}

@Override
public final void onServiceDisconnected(ComponentName arg0)
{
	audio.bound = false;
	audio.cacheService = null;
	audio.getPlaylist();
}
}
