package com.CyleRia.SaberRubai;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Updates the cache states of the playlist items and refreshes the list adapter. */
final class ExpandTask extends AsyncTask
{
	/** Pointer to the parent activity. */
	Audio146427 activity;
	
	@Override
	protected final void onCancelled() { return; }
	
	/**
	 * Returns true when any in-use flag or cache state was changed, so that onPostExecute
	 * refreshes the list only when needed.
	 */
	@Override
	protected final Object doInBackground(Object[] params) 
	{
		// ret records whether anything changed; active is true only while the audio service is
		// using this playlist.
		boolean ret = false, active = false;
		
		// Make sure everything is non-null.
		if (activity.playlist == null ||
			activity.audioCacheService == null)
		{
			// Returning false here means the adapter is left untouched.
			return new Boolean(ret);
		}
		
		boolean permission = Settings.isKeepCache(), autoCache = Settings.isAutoCache();
		
		if (activity.audioService != null)
		{
			// The audio service is running.  Check whether it uses our playlist
			// and retrieve the track that is currently playing or paused.
			active = (activity.playlist.matches(activity.audioService.getPlaylist()));
			
			// When our playlist isn't the active one, AudioItem.empty() is compared instead of the
			// service's current item.
			AudioItem playing = (active ? activity.audioService.getCurrentItem() : AudioItem.empty());
			int count = activity.playlist.size();
			
			for (int i = 0; i < count; i++)
			{
				// Cancellation is checked once per item, and a break still returns whatever ret
				// has gathered so far.
				if (isCancelled() == true) { break; }
				
				AudioItem ai = activity.playlist.getItem(i);
				
				if (ai != null)
				{
					String filename = ai.getUri();
					boolean current = ai.isSameAs(playing);
					
					if (activity.audioCacheService.contains(filename))
					{
						CacheItem ci = activity.audioCacheService.getItem(filename);
						
						// Clear the in-use flag of files that aren't the current track.
						if (ci.isKeepAlive() == true && 
							(permission == false || 
							activity.isCached(filename) == false))
						{
							activity.audioCacheService.setKeepAlive(filename, false);
							ret = true;
						}
						
						// If the file is queued for download, start it up.  If the file 
						// was marked as playing and we're not still using an active playlist, 
						// then stop it.  
						CacheState cs = ci.getState();
						
						// Queued downloads start only with auto-caching on, and only for cacheable
						// items whose source isn't already cached.
						if (autoCache == true && cs == CacheState.QUEUED)
						{
							if (ai.isDownloadable() == true && ai.isAsset() == false)
							{
								activity.audioCacheService.download(ai.getUri(), false, false);
							}
						}
						else if (cs == CacheState.PLAYING || cs == CacheState.STREAMING)
						{
							// A PLAYING or STREAMING state is kept only by the current track of
							// the active playlist.
							if (!active || !current)
							{
								activity.audioCacheService.setState(filename, CacheState.STOPPED);
								ret = true;
							}
						}
					}
					
					// Mark the current file.
					if (active == true && current == true)
					{
						// This runs after the stop check, so the current track ends up with the
						// service's live state. If the service is neither playing nor paused, the
						// state is left as it was.
						if (activity.audioService.isPlaying() == true)
						{
							if (activity.audioService.isStreaming() == true)
							{
								activity.audioCacheService.setState(filename, CacheState.STREAMING);
							}
							else { activity.audioCacheService.setState(filename, CacheState.PLAYING); }
							
							ret = true;
						}
						else if (activity.audioService.isPaused() == true)
						{
							activity.audioCacheService.setState(filename, CacheState.PAUSED);
							ret = true;
						}
					}
				}
			}
		}
		else
		{
			// Without the audio service only in-use flags are cleared, and cache states are left
			// alone.
			int count = activity.playlist.size();
			
			for (int i = 0; i < count; i++)
			{
				if (isCancelled() == true) { break; }
				
				AudioItem ai = activity.playlist.getItem(i);
				
				if (ai != null)
				{
					String filename = ai.getUri();
					
					if (activity.audioCacheService.contains(filename) == true)
					{
						CacheItem ci = activity.audioCacheService.getItem(filename);
						
						if (ci.isKeepAlive() == true && 
							(permission == false || 
							activity.isCached(filename) == false))
						{
							activity.audioCacheService.setKeepAlive(filename, false);
							ret = true;
						}
					}
				}
			}
		}
		
		return new Boolean(ret);
	}

	@Override
	protected final void onPostExecute(Object result) 
	{
		// If the user cancels this task, bail out.
		if (isCancelled() == true) { return; }
		
		// Check to see if anything changed, then update the list adapter.
		Boolean b = (Boolean)result;
		
		if (b == true)
		{
			BaseAdapter ca = (BaseAdapter)activity.getListAdapter();
			
			if (ca != null)
			{
				ca.notifyDataSetChanged();
			}
		}
	}
}
