/*
 * Handles the outcome of a cache save started by AudioCacheService.saveCache, acting only when the
 * reported filename equals the service's savingFile. A saved, cancelled or error outcome reports
 * to listeners and ends the save. It then starts loading pendingFile if requestFile queued one,
 * which completes the save-then-load switch between cache files whatever the save's outcome.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
     
    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service)
    {
         super();
        this.service = service;
    }

    @Override
    public void onReceive (Context context, Intent intent)
    {
    	 String action = intent.getAction();
    	 if ("com.CyleRia.SaberRubai.AudioCacheSaver.broadcast.SAVED".equals(action))
    	 {
    		 String filename = intent.getStringExtra("com.CyleRia.SaberRubai.extra.FILENAME");
    		 if (filename != null && filename.equals(service.savingFile))
    		 {
    			 service.broadcastSaved(filename);
    			 service.isSaving = false;
    			 service.savingFile = "";
    			 // Example: with a.dat loaded, requestFile("b.dat") set pendingFile to b.dat and
    			 // saved a.dat; the SAVED result for a.dat lands here and starts loading b.dat.
    			 if (service.pendingFile != null && service.pendingFile.length() > 0)
    			 {
    				 service.loadCache(service.pendingFile);
    				 // loadCache already clears pendingFile when it starts the load; clearing here
    				 // also drops the request when loadCache skips it because that file is already
    				 // loading.
    				 service.pendingFile = "";
    			 }
    		 }
    	 }
    	 else if ("com.CyleRia.SaberRubai.AudioCacheSaver.broadcast.CANCELLED".equals(action))
    	 {
    		 String filename = intent.getStringExtra("com.CyleRia.SaberRubai.extra.FILENAME");
    		 if (filename != null && filename.equals(service.savingFile))
    		 {
    			 service.broadcastCancelled(filename);
    			 service.isSaving = false;
    			 service.savingFile = "";
    			 if (service.pendingFile != null && service.pendingFile.length() > 0)
    			 {
    				 service.loadCache(service.pendingFile);
    				 service.pendingFile = "";
    			 }
    		 }
    	 }
    	 else if ("com.CyleRia.SaberRubai.AudioCacheSaver.broadcast.ERROR".equals(action))
    	 {
    		 String filename = intent.getStringExtra("com.CyleRia.SaberRubai.extra.FILENAME");
    		 if (filename != null && filename.equals(service.savingFile))
    		 {
    			 service.broadcastError();
    			 service.isSaving = false;
    			 service.savingFile = "";
    			 if (service.pendingFile != null && service.pendingFile.length() > 0)
    			 {
    				 service.loadCache(service.pendingFile);
    				 service.pendingFile = "";
    			 }
    		 }
    	 }
    }
}
