/*
 * Runs on an AsyncTask worker over every playlist entry of an Audio146403 and adjusts keep-alive
 * flags, queued downloads and playing, streaming or paused states in AudioCacheService. Back on
 * the UI thread it refreshes the list adapter if the worker reported a change. It reads
 * activity.playlist, activity.audioCacheService and activity.audioService, which the service
 * connections set and clear. The activity field must be assigned before execute, because the
 * constructor does not set it.
 */
package com.CyleRia.SaberRubai;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Syncs the cache entries of the playlist with the playback state; the result tells whether anything changed.
final class CacheRefreshTask8 extends AsyncTask {

    CacheRefreshTask8() {
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        Boolean result;
        // With no playlist or no connected cache service there is nothing to sync, so the result
        // is false and onPostExecute leaves the list alone.
        if (activity.playlist == null || activity.audioCacheService == null) {
            result = new Boolean(false);
        } else {
            // Both settings are read once per run, so a change made while the task runs only takes
            // effect on the next run.
            boolean playlistCacheEnabled = Settings.isKeepCache();
            boolean autoDownload = Settings.isAutoCache();
            boolean changed = false;
            // With the playback service connected, entries are also compared with the service's
            // current item; without it, only keep-alive flags are checked in the else branch.
            if (activity.audioService != null) {
                boolean samePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                AudioItem currentItem;
                int i;
                int count;
                // If the service holds a different playlist, the current item is
                // AudioItem.empty(). The later checks also require samePlaylist, so no entry of
                // this playlist gets a playing, streaming or paused state.
                if (samePlaylist)
                    currentItem = activity.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                i = 0;
                count = activity.playlist.size();
                do {
                    // isCancelled is checked before each entry, so a cancelled task stops between
                    // entries. AsyncTask then calls onCancelled, which does nothing, instead of
                    // onPostExecute.
                    if (i >= count || isCancelled())
                        break;
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        // Null entries are skipped, and an entry's uri serves as its cache key.
                        String key = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (activity.audioCacheService.contains(key)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(key);
                            // A keep-alive flag is dropped when playlist caching is off or when
                            // isCached reports the key as not cached. For example, keepCache true
                            // with isCached true keeps the flag.
                            if (cacheItem.isKeepAlive() && (!playlistCacheEnabled || !activity.isCached(key))) {
                                activity.audioCacheService.setKeepAlive(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // The queued branch and the stop branch exclude each other. A QUEUED
                            // entry with auto-download on only starts a download, only for
                            // downloadable items not yet cached, and this does not set changed.
                            if (autoDownload && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !activity.isCached(item.getUri())) {
                                    activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else
                            if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                // A PLAYING or STREAMING entry that is not the current item of the
                                // service's own playlist is reset to STOPPED.
                                activity.audioCacheService.setState(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current entry gets the live state: STREAMING or PLAYING while
                        // playing, PAUSED when paused, and unchanged in any other service state.
                        // changed is set even if the entry already had that state, so every run
                        // during playback or pause triggers an adapter refresh.
                        if (samePlaylist && isCurrent)
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setState(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.audioCacheService.setState(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setState(key, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                    i++;
                } while (true);
            } else {
                // Without a playback service, only the keep-alive rule applies; states and queued
                // downloads stay untouched.
                int i = 0;
                int count = activity.playlist.size();
                do {
                    if (i >= count || isCancelled())
                        break;
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (activity.audioCacheService.contains(key)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(key);
                            if (cacheItem.isKeepAlive() && (!playlistCacheEnabled || !activity.isCached(key))) {
                                activity.audioCacheService.setKeepAlive(key, false);
                                changed = true;
                            }
                        }
                    }
                    i++;
                } while (true);
            }
            result = new Boolean(changed);
        }
        return result;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // The cast holds because every path of doInBackground returns a Boolean.
        Boolean changed = (Boolean)obj;
        // The adapter is refreshed only when a change was recorded and the task was not cancelled.
        // The adapter may still be null if the list has not been set up.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    /**
     * The activity whose playlist and services are synced; it must be set before execute.
     */
    Audio146403 activity;
}
