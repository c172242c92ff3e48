/*
 * Background task that walks Audio146426's playlist and brings the audio cache service's per-item
 * state in line with playback. It drops keep-alive on items no longer kept, starts auto-cache
 * downloads and marks the current item streaming, playing or paused. It also stops any other item
 * marked playing or streaming. doInBackground returns whether any state changed, and onPostExecute
 * then refreshes the list adapter. The activity field must be set before execute, since each step
 * reads it.
 */
package com.CyleRia.SaberRubai;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

@SuppressWarnings("unchecked")
final class RefreshCacheStatusTask extends AsyncTask {
	Audio146426 activity;

    @Override
    protected Object doInBackground(Object[] params) {
        boolean changed = false;

        // With no playlist or no cache service there is nothing to sync, and false means the
        // adapter is not refreshed.
        if (activity.playlist == null || activity.audioCacheService == null) {
            return changed;
        }

        // Both settings are read once per run, so every item is judged by the same values.
        boolean keepWhileNewHtml = Settings.isKeepCache();
        boolean autoCacheState = Settings.isAutoCache();

        if (activity.audioService != null) {
            // When the service holds another playlist, AudioItem.empty() stands in for current,
            // and every use of isCurrent below is also guarded by samePlaylist.
            boolean samePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
            AudioItem current = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

            int size = activity.playlist.size();

            // isCancelled is checked before each item, so a cancelled task stops early and returns
            // the changes found so far.
            for (int i = 0; i < size && !isCancelled(); i++) {
                AudioItem item = activity.playlist.getItem(i);
                if (item == null) {
                    continue;
                }

                String audioUrl = item.getUri();
                boolean isCurrent = item.isSameAs(current);

                if (activity.audioCacheService.contains(audioUrl)) {
                    CacheItem cacheItem = activity.audioCacheService.getItem(audioUrl);
                    // Keep-alive is dropped unless keep-cache is on and isNewHtml reports the url.
                    // Example: keep-cache off means it is always dropped, while keep-cache on with
                    // isNewHtml true keeps it.
                    if (cacheItem.isKeepAlive() && (!keepWhileNewHtml || !activity.isNewHtml(audioUrl))) {
                        activity.audioCacheService.setKeepAlive(audioUrl, false);
                        changed = true;
                    }

                    CacheState audioCacheState = cacheItem.getState();
                    // This branch doesn't set changed, so starting a download alone doesn't
                    // refresh the list.
                    if (autoCacheState && audioCacheState == CacheState.QUEUED) {
                        if (item.isDownloadable() && !item.isAsset()) {
                            activity.audioCacheService.download(item.getUri(), false, false);
                        }
                    } else if (audioCacheState == CacheState.PLAYING || audioCacheState == CacheState.STREAMING) {
                        // An item marked PLAYING or STREAMING that is not the service's current
                        // item is set to STOPPED.
                        if (!samePlaylist || !isCurrent) {
                            activity.audioCacheService.setState(audioUrl, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }

                // This runs whether or not the item is cached. If the service is neither playing
                // nor paused, the current item's state is left as it is.
                if (samePlaylist && isCurrent) {
                    if (activity.audioService.isPlaying()) {
                        if (activity.audioService.isStreaming()) {
                            activity.audioCacheService.setState(audioUrl, CacheState.STREAMING);
                        } else {
                            activity.audioCacheService.setState(audioUrl, CacheState.PLAYING);
                        }
                        changed = true;
                    } else if (activity.audioService.isPaused()) {
                        activity.audioCacheService.setState(audioUrl, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // Without an audio service only keep-alive is updated, and playback states are left
            // untouched.
            int size = activity.playlist.size();
            for (int i = 0; i < size && !isCancelled(); i++) {
                AudioItem item = activity.playlist.getItem(i);
                if (item == null) {
                    continue;
                }

                String url = item.getUri();
                if (activity.audioCacheService.contains(url)) {
                    CacheItem cacheItem = activity.audioCacheService.getItem(url);
                    if (cacheItem.isKeepAlive() && (!keepWhileNewHtml || !activity.isNewHtml(url))) {
                        activity.audioCacheService.setKeepAlive(url, false);
                        changed = true;
                    }
                }
            }
        }

        return changed;
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result){
		// The cast holds because doInBackground always returns a boxed boolean.
		Boolean changed = (Boolean) result;
    	if (changed && !isCancelled()) {
    		// notifyDataSetChanged lets the list redraw its rows from the updated cache states.
    		BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	        if (adapter != null) {
	            adapter.notifyDataSetChanged();
	        }
    	}
    }
	}
