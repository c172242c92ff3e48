/*
 * Runs off the UI thread to bring the cache service's per-url state in line with the settings and
 * the audio service, and returns a Boolean that onPostExecute uses to decide whether to redraw the
 * list. Without an audio service only keep-alive flags are cleared. The audio field is not set by
 * a constructor, so it has to be assigned before execute.
 */
package com.CyleRia.SaberRubai;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask5 extends AsyncTask<Object, Object, Object>
{
Audio146393 audio;

@Override
protected final Object doInBackground(Object[] v)
{
	boolean updated = false;
	if (audio.playlist != null && audio.audioCacheService != null)
	{
		boolean keepCached = Settings.isKeepCache();
		boolean autoDownload = Settings.isAutoCache();
		
		if (audio.audioService != null)
		{
			// Playback state only counts when the service holds this same playlist; otherwise
			// currentItem is the empty item, so no entry is treated as current.
			boolean matchedPlaylist = audio.playlist.matches(audio.audioService.getPlaylist());
			AudioItem currentItem = (matchedPlaylist) ? audio.audioService.getCurrentItem() : AudioItem.empty();
			
			int size = audio.playlist.size();
			// isCancelled is checked on each pass, so a cancelled task stops early; changes
			// already made stay made and updated stays true.
			for (int i = 0; i < size && ! isCancelled(); i++)
			{
				AudioItem item = audio.playlist.getItem(i);
				if (item != null)
				{
					String url = item.getUri();
					boolean itemIsCurrent = item.isSameAs(currentItem);
					if (audio.audioCacheService.contains(url))
					{
						CacheItem cItem = audio.audioCacheService.getItem(url);
						// Keep-alive is dropped when keeping is off or isCached refuses this
						// url.
						if (cItem.isKeepAlive())
						{
							boolean canKeepAlive = keepCached && audio.isCached(url);
							if (! canKeepAlive)
							{
								audio.audioCacheService.setKeepAlive(url, false);
								updated = true;
							}
						}
						
						CacheState cState = cItem.getState();
						// A queued entry is downloaded only when auto-cache is on, the item is
						// downloadable and the file is not cached yet.
						if (autoDownload && cState == CacheState.QUEUED)
						{
							if (item.isDownloadable() && ! audio.audioCacheService.isCached(url))
								audio.audioCacheService.download(item.getUri(), false, false);
						}
						else
							if (cState == CacheState.PLAYING || cState == CacheState.STREAMING)
							{
								// An entry still marked playing or streaming that is not the
								// service's current item is reset to stopped.
								if (! matchedPlaylist || ! itemIsCurrent)
								{
									audio.audioCacheService.setState(url, CacheState.STOPPED);
									updated = true;
								}
							}
					}
					
					// The current item's cache state copies the service's: streaming or playing
					// while it plays, paused while paused, and unchanged in any other state.
					if (matchedPlaylist && itemIsCurrent)
					{
						if (audio.audioService.isPlaying())
						{
							if (audio.audioService.isStreaming())
							{
								audio.audioCacheService.setState(url, CacheState.STREAMING);
								updated = true;
							}
							else
							{
								audio.audioCacheService.setState(url, CacheState.PLAYING);
								updated = true;
							}
						}
						else
							if (audio.audioService.isPaused())
							{
								audio.audioCacheService.setState(url, CacheState.PAUSED);
								updated = true;
							}
					}
				}
			}
		}
		else
		{
			int size = audio.playlist.size();
			for (int i = 0; i < size && ! isCancelled(); i++)
			{
				AudioItem item = audio.playlist.getItem(i);
				if (item != null)
				{
					String url = item.getUri();
					if (audio.audioCacheService.contains(url))
					{
						CacheItem cItem = audio.audioCacheService.getItem(url);
						if (cItem.isKeepAlive())
						{
							boolean canKeepAlive = keepCached && audio.isCached(url);
							if (! canKeepAlive)
							{
								audio.audioCacheService.setKeepAlive(url, false);
								updated = true;
							}
						}
					}
				}
			}
		}
	}
	
	return new Boolean(updated);
}

@Override
protected final void onPostExecute(Object obj)
{
	Boolean updated = (Boolean)obj;
	// The list is redrawn only when the background pass changed something and the task was not
	// cancelled.
	if (! isCancelled() && updated)
	{
		BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
}

@Override
protected final void onCancelled()
{
}
}
