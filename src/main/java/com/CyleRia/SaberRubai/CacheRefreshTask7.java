/*
 * Runs in the background to bring the cache service's per-item records in line with the settings
 * and with what the playback service is doing, then redraws the list on the UI thread if anything
 * changed. doInBackground walks the activity's playlist, and for each item the cache service holds
 * it may clear the keep-alive flag, start a prefetch download, or rewrite the cache state to match
 * playback. It records whether a keep-alive or state change was made, and that boolean reaches
 * onPostExecute, which tells the list adapter to redraw. Nothing happens unless the activity's
 * playlist and audioCacheService are both set; audioService is optional.
 */
package com.CyleRia.SaberRubai;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask7 extends AsyncTask<Void,Void,Boolean> {
    /**
     * Activity whose playlist and services are read; it must be assigned before execute() because
     * doInBackground dereferences it without a null check.
     */
    Audio146399 activity;

    @Override
    protected final Boolean doInBackground(Void... params) {
        // Becomes true on any keep-alive or state change; a prefetch download alone leaves it
        // false, so no redraw follows.
        boolean refreshList = false;
        if ((this.activity.playlist != null) && (this.activity.audioCacheService != null)) {
            // Both settings are read once per run, so every item in the loop is judged by the same
            // values.
            boolean expiration = Settings.isKeepCache();
            boolean prefetch = Settings.isAutoCache();
            String key;
            CacheState cacheState;
            boolean playThis = false;
            AudioItem currentItem = null;
            if (this.activity.audioService != null) {
                // True when the service is playing from a list that matches this activity's
                // playlist; only then can an item here be the one playing.
                playThis = this.activity.playlist.matches(this.activity.audioService.getPlaylist());

                if (playThis) {
                    currentItem = this.activity.audioService.getCurrentItem();
                } else {
                    // With another list playing, currentItem is the empty item, and the stop
                    // branch below fires for any PLAYING or STREAMING entry because playThis is
                    // false.
                    currentItem = AudioItem.empty();
                }
                int listSize = this.activity.playlist.size();
                // isCancelled is checked on each pass so cancel() ends the walk early; changes
                // already made stay in place.
                for (int i = 0; i < listSize && !isCancelled(); i++) {
                    AudioItem current = this.activity.playlist.getItem(i);
                    if (current != null) {
                        key = current.getUri();

                        boolean currentItemMatch = current.isSameAs(currentItem);

                            // Items the cache service has no record for skip these checks but can
                            // still have their state set further down.
                            if (this.activity.audioCacheService.contains(key)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(key);

                                if (cacheItem.isKeepAlive()) {
                                    // Keep-alive is dropped when the keep-cache setting is off, or
                                    // when the activity reports the file as not cached.
                                    if (!expiration || !this.activity.isCached(key)) {
                                        this.activity.audioCacheService.setKeepAlive(key, false);
                                        refreshList = true;
                                    }
                                }
                                cacheState = cacheItem.getState();

                                // Prefetch applies only to entries still QUEUED that are
                                // downloadable and not already cached.
                                if (prefetch && (cacheState == CacheState.QUEUED)) {
                                    if (current.isDownloadable()) {
                                        if (!this.activity.isCached(current.getUri())) {
                                            this.activity.audioCacheService.download(current.getUri(), false,
                                                    false);
                                        }
                                    }

                                } else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING))
                                        && (!playThis || !currentItemMatch)) {

                                    // Example: in a three-item list with the service playing item
                                    // 2, item 1 still marked PLAYING from earlier is set STOPPED
                                    // here, and item 2 is then set PLAYING or STREAMING below.
                                    this.activity.audioCacheService.setState(key, CacheState.STOPPED);
                                    refreshList = true;
                                }
                            }

                        // Runs after the stop check, so the current item's state is written last
                        // from the service's live status; when the service is neither playing nor
                        // paused, the state is left unchanged.
                        if (playThis) {
                            if (currentItemMatch) {
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        this.activity.audioCacheService.setState(key,
                                                CacheState.STREAMING);
                                        refreshList = true;
                                    } else {
                                        this.activity.audioCacheService.setState(key, CacheState.PLAYING);
                                        refreshList = true;
                                    }
                                } else if (this.activity.audioService.isPaused()){
                                    this.activity.audioCacheService.setState(key, CacheState.PAUSED);
                                    refreshList = true;
                                }
                            }
                        }
                    }
                }
            } else {
                // Without a playback service only keep-alive flags are tidied; cache states are
                // not touched.
                int listSize = this.activity.playlist.size();
                for (int i = 0; i < listSize && !isCancelled(); i++) {
                    AudioItem current = this.activity.playlist.getItem(i);
                    if (current != null) {
                        key = current.getUri();
                        if (this.activity.audioCacheService.contains(key)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
                            if (cacheItem.isKeepAlive()) {
                                if (!expiration || !this.activity.isCached(key)) {
                                    this.activity.audioCacheService.setKeepAlive(key, false);
                                    refreshList = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Delivered to onPostExecute on the UI thread.
        return new Boolean(refreshList);
    }

    @Override
    protected final void onPostExecute(Boolean refreshList) {
        // A cancelled task leaves the adapter alone.
        if (!isCancelled()) {
            if (refreshList) {
                // The redraw happens only when doInBackground reported a change, and only if the
                // activity has an adapter set.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Nothing is undone on cancel; changes already sent to the cache service remain.
     */
    @Override
    protected final void onCancelled() {

    }
}
