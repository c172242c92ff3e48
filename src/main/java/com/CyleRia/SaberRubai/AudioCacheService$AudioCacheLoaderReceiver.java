/*
 * Applies the cache loader's result broadcasts to the owning AudioCacheService. It acts only when
 * the reported filename equals the service's loadingFile, so a result for a load no longer in
 * progress changes nothing. A LOADED result replaces the service's cache with the parcelled map
 * and records it as loadedFile. LOADED, CANCELLED and ERROR all end the load by clearing isLoading
 * and loadingFile.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
     
    public AudioCacheService$AudioCacheLoaderReceiver (AudioCacheService service)
    {
         super();
        this.service = service;
    }

    @Override
    public void onReceive (Context context, Intent intent)
    {
    	 String action = intent.getAction();
    	 if ("com.CyleRia.SaberRubai.AudioCacheLoader.broadcast.LOADED".equals(action))
    	 {
    		 String filename = intent.getStringExtra("com.CyleRia.SaberRubai.extra.FILENAME");
    		 if (filename != null && filename.equals(service.loadingFile))
    		 {
    			 service.loadedFile = filename;
    			 service.cache = (AudioCacheMap)intent.getParcelableExtra("com.CyleRia.SaberRubai.extra.AUDIO_CACHE");
    			 // A pending request for this same file is now satisfied, so it must not be loaded
    			 // again after a save.
    			 if (filename.equals(service.pendingFile))
    				 service.pendingFile = "";
    			 // The listener added in onCreate went to the previous map object, so the incoming
    			 // map gets one here.
    			 service.cache.addStateListener(new ReceiverStateListener(this));
    			 service.broadcastLoaded(filename);
    			 service.isLoading = false;
    			 service.loadingFile = "";
    		 }
    	 }
    	 else if ("com.CyleRia.SaberRubai.AudioCacheLoader.broadcast.CANCELLED".equals(action))
    	 {
    		 String filename = intent.getStringExtra("com.CyleRia.SaberRubai.extra.FILENAME");
    		 if (filename != null && filename.equals(service.loadingFile))
    		 {
    			 service.broadcastCancelled(filename);
    			 service.isLoading = false;
    			 service.loadingFile = "";
    		 }
    	 }
    	 else if ("com.CyleRia.SaberRubai.AudioCacheLoader.broadcast.ERROR".equals(action))
    	 {
    		 String filename = intent.getStringExtra("com.CyleRia.SaberRubai.extra.FILENAME");
    		 if (filename != null && filename.equals(service.loadingFile))
    		 {
    			 service.broadcastError();
    			 service.isLoading = false;
    			 service.loadingFile = "";
    		 }
    	 }
    }
}
