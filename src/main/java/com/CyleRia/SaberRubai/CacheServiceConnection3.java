package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection
{
	final Audio146389 activity;
	
	CacheServiceConnection3(Audio146389 audioActivity) {
		activity = audioActivity;
	}
	
	public void onServiceConnected(ComponentName className, IBinder binder) {
        // Called when the connection with the cache service has been established
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        
        // cacheServiceBound tracks the cache service binding and is cleared again on disconnect.
        activity.cacheServiceBound = true;
        
    	// The cache file is requested by a fixed name as soon as the binding exists.
    	activity.cacheService.requestFile("Audio146389_cache.dat");
    }

    public void onServiceDisconnected(ComponentName className) {
    	activity.cacheServiceBound = false;
    	
    	// Cache state held by the activity is dropped when the binding is lost.
    	activity.cacheService = null;
    }
}
