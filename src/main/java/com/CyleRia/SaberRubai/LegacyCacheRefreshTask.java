/*
 * Walks the activity's playlist in the background and brings cache entries in line with playback:
 * it clears keep-alive flags, starts queued downloads and sets each entry's playing, streaming,
 * paused or stopped state. doInBackground returns whether any entry changed, and onPostExecute
 * then refreshes the list adapter on the UI thread unless the task was cancelled. The activity
 * field must be assigned before the task runs, since no constructor takes it.
 */
package com.CyleRia.SaberRubai;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class LegacyCacheRefreshTask extends AsyncTask {
    Audio146422 activity;

    @Override
    protected final Object doInBackground(Object[] vo) {
        boolean changed;
        boolean autoRemove;
        boolean queued;
        AudioItem currentAudio;
        int count;
        // With no playlist or no cache service nothing is touched and false is returned.
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            // autoRemove comes from the keep-cache setting and queued from the auto-cache setting;
            // both are read once per run.
            autoRemove = Settings.isKeepCache();
            queued = Settings.isAutoCache();
            if (this.activity.audioService != null) {
                // The service's current item is used only when the two playlists match; otherwise
                // the comparison item is AudioItem.empty(), and isSameAs against it decides which
                // entry counts as current.
                boolean isCurrentPlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                currentAudio = isCurrentPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                count = this.activity.playlist.size();
                changed = false;
                // isCancelled is checked before every item, so a cancel stops the walk between
                // items; null items are skipped.
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem itemAtI = this.activity.playlist.getItem(i);
                    if (itemAtI == null) continue;
                    String string = itemAtI.getUri();
                    boolean bl = itemAtI.isSameAs(currentAudio);
                    if (this.activity.audioCacheService.contains(string)) {
                        CacheItem cacheItem = this.activity.audioCacheService.getItem(string);
                        // When autoRemove is set, entries for which isCached is true are left
                        // as they are.
                        if (cacheItem.isKeepAlive() && (!autoRemove || !this.activity.isCached(string))) {
                            this.activity.audioCacheService.setKeepAlive(string, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        // With auto-cache on, a QUEUED entry is downloaded only if its item is
                        // downloadable and not an asset, and the else branch is skipped for it.
                        if (queued && state == CacheState.QUEUED) {
                            if (itemAtI.isDownloadable() && !itemAtI.isAsset()) {
                                this.activity.audioCacheService.download(itemAtI.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !bl)) {
                            this.activity.audioCacheService.setState(string, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // Only the current item of the current playlist goes past here, even when the
                    // cache has no entry for its URI. Its state comes from the service: STREAMING
                    // or PLAYING while playing, PAUSED while paused, unchanged otherwise.
                    if (!isCurrentPlaylist || !bl) continue;
                    if (this.activity.audioService.isPlaying()) {
                        if (this.activity.audioService.isStreaming()) {
                            this.activity.audioCacheService.setState(string, CacheState.STREAMING);
                            changed = true;
                            continue;
                        }
                        this.activity.audioCacheService.setState(string, CacheState.PLAYING);
                        changed = true;
                        continue;
                    }
                    if (!this.activity.audioService.isPaused()) continue;
                    this.activity.audioCacheService.setState(string, CacheState.PAUSED);
                    changed = true;
                }
            } else {
                // Without a playback service only keep-alive flags are cleared; no states change
                // and no downloads start.
                count = this.activity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem itemAtI = this.activity.playlist.getItem(i);
                    if (itemAtI == null) continue;
                    String string = itemAtI.getUri();
                    // Skips the item when its URI has no cache entry, the entry is not keep-alive,
                    // or autoRemove is on and isCached holds for it.
                    if (!this.activity.audioCacheService.contains(string) || !this.activity.audioCacheService.getItem(string).isKeepAlive() || autoRemove && this.activity.isCached(string)) continue;
                    this.activity.audioCacheService.setKeepAlive(string, false);
                    changed = true;
                }
            }
        } else {
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object object) {
        Boolean bl = (Boolean)object;
        // The adapter is refreshed only if something changed and the task was not cancelled; a
        // null adapter is ignored.
        if (!this.isCancelled() && bl.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
