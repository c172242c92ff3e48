/*
 * Reconciles cache entries with the activity's playlist and playback state in the background, then
 * refreshes the list adapter on the UI thread if anything was written. For each playlist item the
 * cache service holds, it may clear keep-alive, start a queued download, or reset a stale playing
 * or streaming state. When a playback service is bound, it also marks the service's current item
 * as streaming, playing or paused. The audioActivity field must be set before execute(), since
 * neither method checks it for null.
 */
package com.CyleRia.SaberRubai;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask<Object, Object, Object> {

    /**
     * Assigned by the creator before execution. It is read on the worker thread in doInBackground
     * and on the UI thread in onPostExecute.
     */
    Audio146383 audioActivity;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(final Object[] arg0) {
        // Becomes the task result; onPostExecute casts it back to Boolean. It is true only if some
        // keep-alive flag or state was written.
        boolean changed = false;
        if (audioActivity.playlist != null && audioActivity.audioCacheService != null) {
            final boolean removeExpired = Settings.isKeepCache();
            final boolean download = Settings.isAutoCache();
            if (audioActivity.audioService != null) {
                // When the service holds a different playlist, items are compared with
                // AudioItem.empty() instead of the service's current item.
                final boolean isCurrentPlaylist = audioActivity.playlist.matches(audioActivity.audioService.getPlaylist());
                final AudioItem currentItem = (isCurrentPlaylist) ? audioActivity.audioService.getCurrentItem() : AudioItem.empty();
                final int size = audioActivity.playlist.size();
                // isCancelled() is checked before each item, so cancel() stops the pass between
                // items.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    final AudioItem item = audioActivity.playlist.getItem(i);
                    if (item != null) {
                        final String itemId = item.getUri();
                        final boolean matches = item.isSameAs(currentItem);
                        if (audioActivity.audioCacheService.contains(itemId)) {
                            final CacheItem cacheItem = audioActivity.audioCacheService.getItem(itemId);
                            if (cacheItem.isKeepAlive()) {
                                // Keep-alive is cleared when isKeepCache() is false or isCached
                                // reports the item as not cached. For example, with isKeepCache()
                                // true and the item cached, the flag stays set.
                                if (!removeExpired || !audioActivity.isCached(itemId)) {
                                    audioActivity.audioCacheService.setKeepAlive(itemId, false);
                                    changed = true;
                                }
                            }
                            final CacheState itemState = cacheItem.getState();
                            // A download starts only when isAutoCache() is on, the entry is
                            // QUEUED, and the item is downloadable and not an asset.
                            if (download && itemState == CacheState.QUEUED) {
                                if (item.isDownloadable()) {
                                    if (!item.isAsset()) {
                                        audioActivity.audioCacheService.download(item.getUri(), false, false);
                                    }
                                }
                            } else if (itemState == CacheState.PLAYING || itemState == CacheState.STREAMING) {
                                // A PLAYING or STREAMING entry that is not the service's current
                                // item in this playlist is reset to STOPPED. After a track change,
                                // the previous track's entry therefore leaves PLAYING on the next
                                // pass.
                                if (!isCurrentPlaylist || !matches) {
                                    audioActivity.audioCacheService.setState(itemId, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // This check sits outside the contains test, so it runs even for items not
                        // in the cache service. A playing current item becomes STREAMING or
                        // PLAYING, a paused one becomes PAUSED, and a stopped one keeps its state.
                        if (isCurrentPlaylist && matches) {
                            if (audioActivity.audioService.isPlaying()) {
                                if (audioActivity.audioService.isStreaming()) {
                                    audioActivity.audioCacheService.setState(itemId, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    audioActivity.audioCacheService.setState(itemId, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (audioActivity.audioService.isPaused()) {
                                audioActivity.audioCacheService.setState(itemId, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service only the keep-alive step runs; no downloads start and
                // no states change.
                final int size = audioActivity.playlist.size();
                for (int i = 0; i < size && !isCancelled(); i++) {
                    final AudioItem item = audioActivity.playlist.getItem(i);
                    if (item != null) {
                        final String itemId = item.getUri();
                        if (audioActivity.audioCacheService.contains(itemId)) {
                            final CacheItem cacheItem = audioActivity.audioCacheService.getItem(itemId);
                            if (cacheItem.isKeepAlive()) {
                                if (!removeExpired || !audioActivity.isCached(itemId)) {
                                    audioActivity.audioCacheService.setKeepAlive(itemId, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return changed;
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // Skips the refresh when the task was cancelled. Otherwise the adapter is notified only
        // when the pass reported a change.
        if (!isCancelled()) {
            if (((Boolean)result).booleanValue()) {
                final BaseAdapter adapter = (BaseAdapter)audioActivity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
