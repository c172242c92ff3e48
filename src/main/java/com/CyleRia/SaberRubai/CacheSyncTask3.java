/*
 * Background pass over the owner's playlist that brings cache entries in line with the keep-cache
 * and auto-cache settings and with what the audio service is playing. doInBackground walks the
 * items, changes keep-alive flags and states or queues downloads on the cache service, and returns
 * a Boolean saying whether it changed a flag or state; onPostExecute then refreshes the list
 * adapter. With no audio service connected, only keep-alive flags are handled.
 */
package com.CyleRia.SaberRubai;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask {
    /**
     * No constructor sets this, so it must be assigned before execute; doInBackground reads it
     * without a null check.
     */
    Audio146412 owner;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        int i;
        boolean m;

        m = false;

        // With no playlist or no cache service, the result stays false and no refresh follows.
        if ((owner.playlist != null) && (owner.audioCacheService != null)) {
            int count;
            boolean kam, am, plMatch;
            String url;
            AudioItem item, current;
            boolean sameAs;
            CacheItem cacheItem;
            CacheState cacheState;
    
            kam = Settings.isKeepCache();
            am = Settings.isAutoCache();
            
            if (owner.audioService != null) {
                // The service's current item is used only when the local playlist matches the
                // service's; otherwise AudioItem.empty() is compared instead, and both sameAs and
                // plMatch below depend on this.
                plMatch = owner.playlist.matches(owner.audioService.getPlaylist());
                if (plMatch)
                    current = owner.audioService.getCurrentItem();
                else
                    current = AudioItem.empty();

                count = owner.playlist.size();
                // isCancelled is checked before each item, so cancelling stops the pass midway;
                // changes already made on the cache service are kept.
                for (i = 0; (i < count) && !this.isCancelled(); i++) {
                    item = owner.playlist.getItem(i);
                    if (item != null) {
                        url = item.getUri();
                        sameAs = item.isSameAs(current);
    
                        // Queuing a download again in this block does not set m, so on its own it
                        // causes no list refresh.
                        if (owner.audioCacheService.contains(url)) {
                            // "Keep Alive" setting applies to all downloaded tracks
                            cacheItem = owner.audioCacheService.getItem(url);
                            if (cacheItem.isKeepAlive()) {
                                // Keep-alive is cleared when the setting is off or when
                                // isCachedFile returns false for this URL.
                                if (!kam || !owner.isCachedFile(url)) {
                                    owner.audioCacheService.setKeepAlive(url, false);
                                    m = true;
                                }
                            }
    
                            // Get cache state
                            cacheState = cacheItem.getState();
                            // Auto-download setting only applies to track that were queued
                            if (am && (cacheState == CacheState.QUEUED)) {
                                // Download again
                                if (item.isDownloadable() && !item.isAsset())
                                    owner.audioCacheService.download(item.getUri(), false, false);
                            } else if ((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)){
                                // Example: item 2 was PLAYING and the service now plays item 5 of
                                // the same playlist; item 2 has sameAs false and goes to STOPPED,
                                // while item 5 is set by the block below.
                                if (!plMatch || !sameAs) {
                                    // Turn back to stopped
                                    owner.audioCacheService.setState(url, CacheState.STOPPED);
                                    m = true;
                                }
                            }
                        }
    
                        // Runs even when the URL was not found in the cache; a service that is
                        // neither playing nor paused leaves the current item's state as it is.
                        if (plMatch && sameAs) {
                            if (owner.audioService.isPlaying()) {
                                if (owner.audioService.isStreaming()) {
                                    owner.audioCacheService.setState(url, CacheState.STREAMING);
                                    m = true;
                                } else {
                                    owner.audioCacheService.setState(url, CacheState.PLAYING);
                                    m = true;
                                }
                            } else if (owner.audioService.isPaused()) {
                                owner.audioCacheService.setState(url, CacheState.PAUSED);
                                m = true;
                            }
                        }
                    }
                }
            } else {
                // Service not connected, just handle keep alive setting
                count = owner.playlist.size();
                // Same keep-alive rule as the connected branch, without any state changes.
                for (i = 0; (i < count) && !this.isCancelled(); i++) {
                    item = owner.playlist.getItem(i);
                    if (item != null) {
                        url = item.getUri();
    
                        if (owner.audioCacheService.contains(url)) {
                            // "Keep Alive" setting applies to all downloaded tracks
                            cacheItem = owner.audioCacheService.getItem(url);
                            if (cacheItem.isKeepAlive()) {
                                if (!kam || !owner.isCachedFile(url)) {
                                    owner.audioCacheService.setKeepAlive(url, false);
                                    m = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return new Boolean(m);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean refresh;
        BaseAdapter adapter;

        // A cancelled task skips the refresh even if entries changed, and onCancelled does nothing
        // either.
        if (!isCancelled()) {
            refresh = (Boolean)result;
            if (refresh.booleanValue()) {
                // A null adapter is tolerated.
                adapter = (BaseAdapter)owner.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }
}
