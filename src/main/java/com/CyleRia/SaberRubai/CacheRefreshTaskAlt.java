/*
 * Brings the cache entry of each track in the host playlist in line with the cache settings and
 * with the audio service, working on a background thread. Keep-alive flags are cleared unless
 * keep-cache holds for a cached file, and queued tracks are downloaded when auto-cache is on. Only
 * the service's current track gets a play state. The Boolean result says whether anything changed,
 * and onPostExecute then refreshes the list adapter. No constructor sets audio, so the caller must
 * assign it before execute.
 */
package com.CyleRia.SaberRubai;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskAlt extends AsyncTask<Object, Object, Object> {

    Audio146424 audio;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // false.
        if (audio.playlist == null || audio.audioCacheService == null) {
            if (audio.playlist != null) {
                AudioCacheService cacheService = audio.audioCacheService;
            }
            changed = false;
        } else {
            boolean autoDelete = Settings.isKeepCache();
            boolean autoDownload = Settings.isAutoCache();
            if (audio.audioService != null) {
                // Only when the service plays this same playlist is its current item used;
                // otherwise the comparison item is AudioItem.empty().
                boolean playingThisPlaylist = audio.playlist.matches(audio.audioService.getPlaylist());
                AudioItem currentItem = playingThisPlaylist 
                        ? audio.audioService.getCurrentItem()
                        : AudioItem.empty();
                int playlistCount = audio.playlist.size();
                changed = false;
                // isCancelled is checked before each track, so a cancel stops the walk between
                // tracks. A cancelled AsyncTask then gets onCancelled instead of onPostExecute.
                for (int i = 0; i < playlistCount && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (audio.audioCacheService.contains(key)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(key);
                            // A keep-alive flag survives only if keep-cache is on and isCachedFile
                            // confirms the key. For example, with keep-cache off every keep-alive
                            // flag met here is cleared and changed becomes true.
                            if (cacheItem.isKeepAlive()) {
                                boolean pinnedGlobal = autoDelete && Audio146424.isCachedFile(audio, key);
                                if (!pinnedGlobal) {
                                    audio.audioCacheService.setKeepAlive(key, false);
                                    changed = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // A queued track is downloaded only with auto-cache on, when the item
                            // is downloadable and not an asset. Otherwise a PLAYING or STREAMING
                            // entry that is not the current item of the playing playlist is reset
                            // to STOPPED.
                            if (autoDownload && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.isAsset()) {
                                    // Starting a download does not set changed, so a download
                                    // alone does not refresh the adapter.
                                    audio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) 
                                    && (!playingThisPlaylist || !isCurrent)) {
                                audio.audioCacheService.setState(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current track's state is written even when the cache had no entry
                        // for its key. A service that is neither playing nor paused leaves the
                        // state untouched.
                        if (playingThisPlaylist && isCurrent) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setState(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    audio.audioCacheService.setState(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setState(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service only keep-alive flags are reconciled; states and
                // downloads are left alone.
                int playlistCount = audio.playlist.size();
                changed = false;
                for (int i = 0; i < playlistCount && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (audio.audioCacheService.contains(key)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(key);
                            if (cacheItem.isKeepAlive()) {
                                boolean pinnedGlobal = autoDelete && Audio146424.isCachedFile(audio, key);
                                if (!pinnedGlobal) {
                                    audio.audioCacheService.setKeepAlive(key, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The flag is boxed into the Object result that onPostExecute casts back to Boolean.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The adapter is notified only when the task was not cancelled and at least one entry
        // changed.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
