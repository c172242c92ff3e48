package com.CyleRia.SaberRubai;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Task to sync the cache status with the UI

final class CacheSyncTask extends AsyncTask {

	/**
	 * Must be set before execute(). doInBackground dereferences it without a null check.
	 */
	Audio146429 audio;

	// Do a cache sync, which updates the status of the items in the list when they are cached.
	@Override
	protected final Object doInBackground(Object[] args) {
		
		// Track if any changes were made and the UI needs to be updated.
		boolean changes = false;
		
		// With no playlist or no cache service there is nothing to sync, and the result is false.
		if ((audio.playlist == null) || (audio.audioCacheService == null)) {
			if (audio.playlist != null) {
				AudioCacheService service = audio.audioCacheService;
			}
		}
		else {
			
			// Retrieve current settings.
			boolean keepAlive = Settings.isKeepCache();
			boolean download = Settings.isAutoCache();
			
			// For each item on the list, check the file cache.
			if (audio.audioService != null) {
				
				// When this playlist is not the one the service plays, an empty item stands in as
				// current, so no entry matches it.
				boolean playing = audio.playlist.matches(audio.audioService.getPlaylist());
				AudioItem currentItem;
				
				
				if (playing) {
					currentItem = audio.audioService.getCurrentItem();
				}
				else {
					currentItem = AudioItem.empty();
				}
				
				int count = audio.playlist.size();
				String url;
				// Both loops check isCancelled(), so a cancelled sync stops between items.
				for (int i = 0; (i < count) && !isCancelled(); i++) {
					AudioItem item = audio.playlist.getItem(i);
					
					if (item != null) {
						// Lookup the name to see if it is cached.
						url = item.getUri();
						
						boolean thisPlaying = item.isSameAs(currentItem);
						
						if (audio.audioCacheService.contains(url)) {
							CacheItem cacheItem = audio.audioCacheService.getItem(url);
							if (cacheItem.isKeepAlive()) {
								// Keep-alive is dropped when the setting is off or the item is no
								// longer in use.
								if (!keepAlive || !audio.isCached(url)) {
									audio.audioCacheService.setKeepAlive(url, false);
									changes = true;
								}
							}
							
							CacheState status = cacheItem.getState();
							
							if (download && (status == CacheState.QUEUED)) {
								if (item.isDownloadable() && !item.isAsset()) {
									audio.audioCacheService.download(item.getUri(), false, false);
								}
							}	
							else if ((status == CacheState.PLAYING) || (status == CacheState.STREAMING)) {
								// An entry marked playing or streaming that is not the current
								// item is reset to STOPPED.
								if (!playing || !thisPlaying) {
									audio.audioCacheService.setState(url, CacheState.STOPPED);
									changes = true;
								}
							}
						}
																					
						// The current item's state is rewritten on every pass. So while it plays
						// or is paused, the list is always notified.
						if (playing && thisPlaying) {
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.audioCacheService.setState(url, CacheState.STREAMING);
								}
								else {
									audio.audioCacheService.setState(url, CacheState.PLAYING);
								}
								changes = true;
							}	
							else if (audio.audioService.isPaused()) {
								audio.audioCacheService.setState(url, CacheState.PAUSED);
								changes = true;
							}
						}
					}
				}
			}		
			else {
				// audioService not started
				String url;
				
				int count = audio.playlist.size();
				
				for (int i = 0; (i < count) && !isCancelled(); i++) {
					AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						url = item.getUri();
						
						if (audio.audioCacheService.contains(url) && audio.audioCacheService.getItem(url).isKeepAlive()) {
							if (!keepAlive || !audio.isCached(url)) {
								audio.audioCacheService.setKeepAlive(url, false);
								changes = true;
							}
						}
					}
				}
			}
		}
		
		// Update the display when changes were made.
		return new Boolean(changes);
	}
	
	@Override
	protected final void onPostExecute(Object args) {
		boolean changes = ((Boolean) args).booleanValue();
		if (!isCancelled() && changes) {
			BaseAdapter adapter = ((BaseAdapter) audio.getListAdapter());
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected final void onCancelled() {}
}
