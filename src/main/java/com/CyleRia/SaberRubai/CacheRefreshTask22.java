/*
 * Background task that brings the cache entries for Audio146389's playlist into line with the
 * settings and the playback state, then, on the UI thread, redraws the list adapter if anything
 * changed. doInBackground walks the playlist items, clearing keep-alive flags and, when
 * auto-caching is on, starting downloads for queued items. With an audio service it also sets
 * PLAYING, STREAMING, PAUSED or STOPPED on items. Without one it checks only keep-alive.
 */
package com.CyleRia.SaberRubai;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask22 extends AsyncTask
{
	/**
	 * Must be assigned before execute; both callbacks dereference it.
	 */
	Audio146389 activity;
	
	protected void onCancelled() {
	}
		
    protected void onPostExecute(Object result)
    {
    	// A cancelled task leaves the adapter untouched, even though onPostExecute is called.
    	if (!isCancelled())
    	{
    		Boolean needsRefresh = (Boolean) result;
    		
        	if (needsRefresh) {
        		BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        		if (adapter != null) {
        			adapter.notifyDataSetChanged();
        		}
        	}
    	}
    }
    
    protected Object doInBackground(Object[] args)
    {
    	boolean refresh = false;
    	
    	// Without a playlist or a cache service there is nothing to reconcile, so the result is
    	// false.
    	if (activity.playlist == null || activity.cacheService == null) {
        	if (activity.playlist != null) {
        		AudioCacheService service = activity.cacheService;
        	}
        	return new Boolean(refresh);
        }
    	
    	// Both settings are read once per run, so a setting changed during a run only takes effect
    	// on the next run.
    	boolean autoRemoveStale = Settings.isKeepCache();
    	boolean autoUpdate = Settings.isAutoCache();
    	
    	if (activity.audioService != null)
    	{
    		boolean isPlaylistActive = activity.playlist.isSame(activity.audioService.getPlaylist());
    		
    		AudioItem playingTrack = null;
    		
    		// Items are compared with the service's current item only when the service plays this
    		// same playlist; otherwise they are compared with AudioItem.empty().
    		if (isPlaylistActive) {
    			playingTrack = activity.audioService.getCurrentItem();
    		} else {
    			playingTrack = AudioItem.empty();
    		}
        	
    		int count = activity.playlist.size();
        	// isCancelled is checked before each item, so cancel stops the walk partway through.
        	for (int i = 0; i < count && !isCancelled(); i++)
        	{
        		AudioItem item = activity.playlist.getItem(i);
        		if (item == null) {
        			continue;
        		}
        		
        		String trackURL = item.getUri();
        		
        		boolean isItemActive = item.isSameAs(playingTrack);
        		
        		if (activity.cacheService.contains(trackURL))
        		{
        			// Check status
        			CacheItem cacheItem = activity.cacheService.getItem(trackURL);
        			
        			// Cached?
        			if (cacheItem.isKeepAlive()) {
            			// Keep-alive is cleared unless keep-cache is on and the cached file
            			// exists. With keep-cache off, every keep-alive flag is cleared.
            			if (!(autoRemoveStale && Audio146389.hasCachedFile(activity, trackURL))) {
            				activity.cacheService.setKeepAlive(trackURL, false);
            				refresh = true;
            			}
            		}
            		
        			CacheState cacheState = cacheItem.getState();
            		
            		// Queued files without a cache file get cached when auto update is on
            		if (autoUpdate && cacheState == CacheState.QUEUED) {
            			// Downloads start only for QUEUED entries that are downloadable and have
            			// no file on disk yet.
            			if (item.isDownloadable() && !Audio146389.hasCachedFile(activity, item.getUri()))
            				activity.cacheService.download(item.getUri(), false, false);
            		}
            		// Playing or streaming items that are no longer active are marked stopped
            		else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isPlaylistActive || !isItemActive)) {
            			activity.cacheService.setState(trackURL, CacheState.STOPPED);
            			refresh = true;
            		}
        		}
        		
        		// Check if track is currently playing
        		if (isPlaylistActive && isItemActive)
        		{
        			// This runs whether or not the cache contains the URL. If the service is
        			// neither playing nor paused, the current item's state is left as is.
        			if (activity.audioService.isPlaying()) {
        				if (activity.audioService.isStreaming()) {
        					activity.cacheService.setState(trackURL, CacheState.STREAMING);
        					refresh = true;
        				} else {
        					activity.cacheService.setState(trackURL, CacheState.PLAYING);
        					refresh = true;
        				}
        			} 
        			
        			// Check paused state
        			else if (activity.audioService.isPaused()) {
        					activity.cacheService.setState(trackURL, CacheState.PAUSED);
        					refresh = true;
            		}
        		}	
        	}
    	}
    	
    	// No audio service: only check the cache status
    	else
    	{
    		// Same keep-alive rule as above, with no state changes and no downloads.
    		int count = activity.playlist.size();
        	for (int i = 0; i < count && !isCancelled(); i++)
        	{
        		AudioItem item = activity.playlist.getItem(i);
        		if (item == null) {
        			continue;
        		}
        		
        		String trackURL = item.getUri();
        		
        		if (activity.cacheService.contains(trackURL))
        		{
        			// Check cache status
        			CacheItem cacheItem = activity.cacheService.getItem(trackURL);
        			
        			// Cached?
        			if (cacheItem.isKeepAlive()) {
            			if (!(autoRemoveStale && Audio146389.hasCachedFile(activity, trackURL))) {
            				activity.cacheService.setKeepAlive(trackURL, false);
            				refresh = true;
            			}
            		}
        		}
        	}
    	}
    	
    	return new Boolean(refresh);
    }
}
