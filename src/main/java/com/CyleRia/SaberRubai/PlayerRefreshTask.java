/*
 * Background pass for Audio146405 that reconciles the cache entry of each playlist item with the
 * settings and playback, then redraws the list if anything changed. It clears keep-alive unless
 * keeping is on and the item is cached. It re-requests QUEUED downloads for non-asset items when
 * auto-cache is on. It resets stale PLAYING or STREAMING marks to STOPPED and gives the service's
 * current item its live state. activity is not set by a constructor and must be assigned before
 * execute.
 */
package com.CyleRia.SaberRubai;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlayerRefreshTask extends AsyncTask<Object, Object, Object>
{
	Audio146405					activity;

	@Override
	protected Object doInBackground(final Object[] params)
	{
		boolean dirty = false;

		// With no playlist or no cache service, nothing is touched and the result is false.
		if ((activity.playlist != null) && (activity.cacheService != null))
		{
			boolean keepSaved = Settings.isKeepCache();
			boolean queueDownloads = Settings.isAutoCache();
			boolean hasAudioService = activity.audioService != null;

			if (hasAudioService)
			{
				boolean playingThisPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());

				// If another playlist is playing, an empty item stands in as current. Every use of
				// isCurrentItem is also gated by playingThisPlaylist.
				AudioItem currentItem = playingThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

				int size = activity.playlist.size();

				// isCancelled is checked before each item, so a cancel stops the scan between
				// items; earlier writes remain.
				for (int i = 0; (i < size) && !isCancelled(); i++)
				{
					AudioItem item = activity.playlist.getItem(i);

					if (item != null)
					{
						String cacheName = item.getUri();

						boolean isCurrentItem = item.isSameAs(currentItem);

						if (activity.cacheService.contains(cacheName))
						{
							CacheItem cacheItem = activity.cacheService.getItem(cacheName);

							if (cacheItem.isKeepAlive())
							{
								// Keep-alive stays only when keepSaved is on and isCached reports
								// the entry. For example, keepSaved false clears every kept entry.
								if (!(keepSaved && Audio146405.isCached(activity, cacheName)))
								{
									activity.cacheService.setKeepAlive(cacheName, false);
									dirty = true;
								}
							}

							CacheState cacheState = cacheItem.getState();

							if (queueDownloads && (cacheState == CacheState.QUEUED))
							{
								// Asset items are skipped here rather than checked with isCached.
								// Download requests do not set dirty.
								if (item.isDownloadable() && !item.isAsset())
								{
									activity.cacheService.download(item.getUri(), false, false);
								}
							}
							else if ((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING))
							{
								// A PLAYING or STREAMING mark on anything but this playlist's
								// current item is reset to STOPPED.
								if (!(playingThisPlaylist && isCurrentItem))
								{
									activity.cacheService.setState(cacheName, CacheState.STOPPED);
									dirty = true;
								}
							}
						}

						// Outside the contains test, so the current item's state is written even
						// when contains returned false.
						if (playingThisPlaylist && isCurrentItem)
						{
							// A current item that is neither playing nor paused keeps its earlier
							// state.
							if (activity.audioService.isPlaying())
							{
								if (activity.audioService.isStreaming())
								{
									activity.cacheService.setState(cacheName, CacheState.STREAMING);
									dirty = true;
								}
								else
								{
									activity.cacheService.setState(cacheName, CacheState.PLAYING);
									dirty = true;
								}
							}
							else if (activity.audioService.isPaused())
							{
								activity.cacheService.setState(cacheName, CacheState.PAUSED);
								dirty = true;
							}
						}
					}
				}
			}
			else
			{
				// Without an audio service, no item is current, so only keep-alive flags are
				// reconciled.
				int size = activity.playlist.size();

				for (int i = 0; (i < size) && !isCancelled(); i++)
				{
					AudioItem item = activity.playlist.getItem(i);

					if (item != null)
					{
						String cacheName = item.getUri();

						if (activity.cacheService.contains(cacheName))
						{
							CacheItem cacheItem = activity.cacheService.getItem(cacheName);

							if (cacheItem.isKeepAlive())
							{
								if (!(keepSaved && Audio146405.isCached(activity, cacheName)))
								{
									activity.cacheService.setKeepAlive(cacheName, false);
									dirty = true;
								}
							}
						}
					}
				}
			}
		}

		// Boxed so that onPostExecute can read whether any flag or state was written.
		return new Boolean(dirty);
	}

	@Override
	protected void onCancelled()
	{
	}

	@Override
	protected void onPostExecute(final Object result)
	{
		// A cancelled task skips the adapter refresh.
		if (!isCancelled())
		{
			if (((Boolean) result))
			{
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
