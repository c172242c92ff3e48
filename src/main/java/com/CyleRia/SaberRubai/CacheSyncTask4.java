/*
 * Walks the playlist of an Audio146413 activity in the background and reconciles each item's cache
 * entry with the settings and the playback service. A set list-reload flag makes onPostExecute
 * notify the adapter. Without the playback service, only saved flags are cleared. With it, queued
 * entries may be re-downloaded, stale PLAYING or STREAMING entries become STOPPED, and the current
 * item takes its state from the service. A saved flag is cleared unless keepSaved is on and
 * Audio146413.isInPlaylist passes for the item.
 */
package com.CyleRia.SaberRubai;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask4 extends AsyncTask<Object, Object, Object> {

    /**
     * Must be set before execute; doInBackground reads its playlist, cacheService and audioService
     * with no null check on the activity itself.
     */
    Audio146413 activity;

    @Override
    protected final Object doInBackground(final Object... params) {
        // A missing playlist or cache service means nothing can be reconciled, so false is
        // returned and the list is not refreshed.
        if (activity.playlist == null || activity.cacheService == null) {
            return new Boolean(false);
        }
        boolean reloadList = false;
        final Playlist playlist = activity.playlist;
        final boolean keepSaved = Settings.isKeepCache();
        final boolean forceRequeue = Settings.isAutoCache();

        final boolean hasService = activity.audioService != null;
        AudioItem currentItem = null;
        boolean playingThisPlaylist = false;
        if (hasService) {
            final Playlist aPlaylist = activity.audioService.getPlaylist();
            playingThisPlaylist = playlist.matches(aPlaylist);
            // Playing a different playlist gives AudioItem.empty() as the current item; without
            // the service it stays null, but that path never calls isSameAs.
            currentItem = playingThisPlaylist ?
                    activity.audioService.getCurrentItem() : AudioItem.empty();
        }

        final int sz = playlist.size();
        for (int i = 0; i < sz; i++) {
            // Checked before each item, so cancelling stops the walk early with the flag gathered
            // so far.
            if (isCancelled()) {
                break;
            }
            AudioItem item;

            // Without the playback service only saved items are checked.
            if (!hasService) {
                item = playlist.getItem(i);
                if (item != null) {
                    final String uid = item.getUri();
                    if (activity.cacheService.contains(uid)) {
                        final CacheItem cacheItem =
                                activity.cacheService.getItem(uid);
                        if (cacheItem.isKeepAlive()) {
                            // The saved flag is kept only when keepSaved is on and isInPlaylist
                            // holds for uid; otherwise it is cleared and the list marked for
                            // reload.
                            if (!keepSaved || !Audio146413.
                                    isInPlaylist(activity, uid)) {
                                reloadList = true;
                                activity.cacheService.setKeepAlive(uid, false);
                            }
                        }
                    }
                }
                continue;
            }
            item = playlist.getItem(i);
            if (item != null) {
                final String uid = item.getUri();

                final boolean currentItemSync = item.isSameAs(currentItem);

                if (activity.cacheService.contains(uid)) {
                    final CacheItem cacheItem =
                            activity.cacheService.getItem(uid);
                    if (cacheItem.isKeepAlive()) {
                        // Same saved-flag rule as above, applied before the state checks.
                        if (!keepSaved || !Audio146413.
                                isInPlaylist(activity, uid)) {
                            reloadList = true;
                            activity.cacheService.setKeepAlive(uid, false);
                        }
                    }
                    final CacheState cacheState = cacheItem.getState();
                    if (forceRequeue &&
                            cacheState == CacheState.QUEUED) {
                        // Here the re-download test is isAsset rather than a cache check; a queued
                        // item that is an asset or not downloadable stays queued.
                        if (item.isDownloadable() && !item.isAsset()) {
                            activity.cacheService.download(item.getUri(),
                                    false, false);
                        }
                    } else if (((cacheState ==
                            CacheState.PLAYING) ||
                            (cacheState ==
                                    CacheState.STREAMING)) &&
                            (!playingThisPlaylist ||
                                    !currentItemSync)) {
                        reloadList = true;
                        activity.cacheService.setState(uid,
                                CacheState.STOPPED);
                    }
                }

                // The current item's state mirrors the service: STREAMING or PLAYING while
                // playing, PAUSED while paused. This runs even if the cache had no entry for uid,
                // and while playing it marks a reload on every pass.
                if (playingThisPlaylist && currentItemSync) {
                    if (activity.audioService.isPlaying()) {
                        if (activity.audioService.isStreaming()) {
                            reloadList = true;
                            activity.cacheService.setState(uid,
                                    CacheState.STREAMING);
                        } else {
                            reloadList = true;
                            activity.cacheService.setState(uid,
                                    CacheState.PLAYING);
                        }
                    } else if (activity.audioService.isPaused()) {
                        reloadList = true;
                        activity.cacheService.setState(uid,
                                CacheState.PAUSED);
                    }
                }
            }

        }
        return new Boolean(reloadList);
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // The result is always a Boolean produced by doInBackground; unboxing happens at the if.
        final Boolean value = (Boolean) result;
        if (isCancelled()) {
            return;
        }
        if (value) {
            // notifyDataSetChanged makes the list redraw rows with the updated cache states; a
            // null adapter is skipped.
            final BaseAdapter adapter = (BaseAdapter)
                    activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
