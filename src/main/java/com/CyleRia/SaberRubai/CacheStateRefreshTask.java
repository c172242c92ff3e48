/*
 * Reconciles the cache service's entries with the current playback state on a worker thread, then
 * asks the list to redraw. doInBackground walks the activity's playlist and drops keep-alive flags
 * that no longer apply. It starts downloads for queued items when auto-caching is on, and stops
 * entries marked playing or streaming that are no longer current. It then marks the current item
 * as streaming, playing or paused. Without an audio service, only the keep-alive step runs.
 */
package com.CyleRia.SaberRubai;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask extends AsyncTask
{

    /**
     * Must be assigned before execute; the constructor leaves it null, and both callbacks
     * dereference it.
     */
    Audio146392 activity;

    CacheStateRefreshTask()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean listChanged = (Boolean) result;
        // A cancelled pass skips the redraw even if entries changed.
        if (!isCancelled() && listChanged)
        {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // Syncs the cache entries with the playback state; returns whether the list needs redrawing.
    @Override
    protected final Object doInBackground(Object[] args)
    {
        boolean listChanged = false;
        // With no playlist or no cache service, nothing is touched and false is returned.
        if (activity.playlist != null && activity.audioCacheService != null)
        {
            // Both settings are read once per pass, so a change made mid-pass applies on the next
            // run.
            boolean keepActive = Settings.isKeepCache();
            boolean autoDownload = Settings.isAutoCache();
            boolean activeInPlaylist = false;
            AudioItem current = null;
            if (activity.audioService != null)
            {
                activeInPlaylist = activity.playlist.isSame(activity.audioService.getPlaylist());
                // Outside the service's playlist, current is AudioItem.empty(); the state updates
                // below also require activeInPlaylist.
                current = activeInPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                // Cancellation is checked before each item; changes already made to the cache
                // service stay in place.
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null)
                    {
                        String cacheKey = item.getUri();
                        boolean isCurrent = item.isSameAs(current);
                        if (activity.audioCacheService.contains(cacheKey))
                        {
                            CacheItem cacheItem = activity.audioCacheService.getItem(cacheKey);
                            // Keep-alive is dropped when keeping is off or the file is not cached;
                            // with keepActive true and the file cached, the flag stays.
                            if (cacheItem.isKeepAlive() && (!keepActive || !activity.isCached(cacheKey)))
                            {
                                activity.audioCacheService.setKeepAlive(cacheKey, false);
                                listChanged = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A queued item with auto-download on only starts a download, skips
                            // the stop branch and does not set listChanged.
                            if (autoDownload && state == CacheState.QUEUED)
                            {
                                if (item.isDownloadable() && !item.isAsset())
                                {
                                    activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            }
                            else
                            {
                                // Example: an entry still marked PLAYING while the service plays a
                                // different item becomes STOPPED.
                                if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!activeInPlaylist || !isCurrent))
                                {
                                    activity.audioCacheService.setState(cacheKey, CacheState.STOPPED);
                                    listChanged = true;
                                }
                            }
                        }
                        // This runs whether or not the cache service already contained the key.
                        if (activeInPlaylist && isCurrent)
                        {
                            // When the service is neither playing nor paused, the current item's
                            // state is left unchanged.
                            if (activity.audioService.isPlaying())
                            {
                                if (activity.audioService.isStreaming())
                                {
                                    activity.audioCacheService.setState(cacheKey, CacheState.STREAMING);
                                    listChanged = true;
                                }
                                else
                                {
                                    activity.audioCacheService.setState(cacheKey, CacheState.PLAYING);
                                    listChanged = true;
                                }
                            }
                            else if (activity.audioService.isPaused())
                            {
                                activity.audioCacheService.setState(cacheKey, CacheState.PAUSED);
                                listChanged = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // With no audio service, only keep-alive flags are reconciled and playback states
                // are left as they are.
                int i = 0;
                int count = activity.playlist.size();
                for (i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null)
                    {
                        String cacheKey;
                        if (activity.audioCacheService.contains(cacheKey = item.getUri()) && activity.audioCacheService.getItem(cacheKey).isKeepAlive() && (!keepActive || !activity.isCached(cacheKey)))
                        {
                            activity.audioCacheService.setKeepAlive(cacheKey, false);
                            listChanged = true;
                        }
                    }
                }
            }
        }
        return Boolean.valueOf(listChanged);
    }

    /**
     * AsyncTask calls onCancelled instead of onPostExecute after a cancel, so a cancelled pass
     * never redraws.
     */
    @Override
    protected final void onCancelled()
    {
    }

}
