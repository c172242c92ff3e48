/*
 * Turns the file downloader's broadcasts into per-item cache states and into the service's own
 * AudioCache broadcasts, keyed by the FROM_URI extra. Each branch ignores a missing or empty URI
 * and any URI the cache holds no item for, so results for items not in the map change nothing.
 * Downloading and downloaded results are re-broadcast with their target path. A cancel only sets
 * the state, while an error sets the state and sends an ERROR broadcast.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
     
    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service)
    {
         super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	 String action = intent.getAction();
    	 
    	 if ("com.CyleRia.SaberRubai.FileDownloader.broadcast.DOWNLOADING".equals(action)) 
    	 {
    		 String uri = intent.getStringExtra("com.CyleRia.SaberRubai.extra.FROM_URI");
    		 if (uri != null && uri.length() > 0 && service.cache.contains(uri))
			 {
    			 String filePath = intent.getStringExtra("com.CyleRia.SaberRubai.extra.TO_PATH");
				 service.cache.setState(uri, CacheState.DOWNLOADING);
				 service.broadcastDownloading(uri, filePath);
			 }
    	 }
		 
    	 if ("com.CyleRia.SaberRubai.FileDownloader.broadcast.DOWNLOADED".equals(action)){ 
    		 String uri = intent.getStringExtra("com.CyleRia.SaberRubai.extra.FROM_URI");
    		 if (uri != null && uri.length() > 0 && service.cache.contains(uri))
			 {
    			 String filePath = intent.getStringExtra("com.CyleRia.SaberRubai.extra.TO_PATH");
				 // Keep-alive is set before the DOWNLOADED state; deleteFile clears it again when
				 // the file turns out to be gone.
				 service.cache.setKeepAlive(uri, true);
				 service.cache.setState(uri, CacheState.DOWNLOADED);
				 // AUTOPLAY echoes the flag the service put on the download intent, so listeners
				 // learn whether playback was asked for.
				 boolean autoPlay = intent.getBooleanExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);
				 service.broadcastDownloaded(uri, filePath, autoPlay);
			 }
    	 }
    	 else if ("com.CyleRia.SaberRubai.FileDownloader.broadcast.CANCELLED".equals(action))
    	 {
    		 String uri = intent.getStringExtra("com.CyleRia.SaberRubai.extra.FROM_URI");
    		 if (uri != null && uri.length() > 0 && service.cache.contains(uri))
			 {
				 service.cache.setState(uri, CacheState.CANCELLED);
			 }
    	 }
    	 else if ("com.CyleRia.SaberRubai.FileDownloader.broadcast.ERROR".equals(action))
    	 {
    		 String uri = intent.getStringExtra("com.CyleRia.SaberRubai.extra.FROM_URI");
    		 if (uri != null && uri.length() > 0 && service.cache.contains(uri))
			 {
				 service.cache.setState(uri, CacheState.ERROR);
				 String error = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");
				 // The message is sent in the FILE extra of the ERROR broadcast; without one,
				 // broadcastError sends an empty FILE.
				 if (error != null && error.length() > 0)
				 {
					 service.broadcastErrorFile(error);
				 }
				 else
				 {
					 service.broadcastError();
				 }
			 }
    	 }
    }
}
