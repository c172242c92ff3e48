/*
 * Background pass that brings each playlist item's cache entry in line with two settings and the
 * playback service, then refreshes the list if anything changed. doInBackground walks the items in
 * order, clearing keep-alive flags, requesting downloads and setting cache states. onPostExecute
 * runs on the UI thread and calls notifyDataSetChanged only if that pass reported a change and the
 * task was not cancelled. player must be assigned before execute, since every step reads through
 * it.
 */
package com.CyleRia.SaberRubai;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask10 extends AsyncTask {


  @Override
  protected final Object doInBackground(final Object[] obj) {
    // Set by any keep-alive or state change below; a download request on its own leaves it false.
    boolean stateChanged = false;
    if (!(player.playlist == null || player.audioCacheService == null)) {

      final boolean trimIfNotPinned = Settings.isKeepCache();
      final boolean blockOfflinePrefetch = Settings.isAutoCache();
      if (!(player.audioService == null)) {
        // An item can count as the current one only when the service is playing this same
        // playlist; otherwise AudioItem.empty() stands in as the selected item.
        final boolean ourPlaylistIsPlaying = player.playlist.matches(player.audioService.getPlaylist());
        final int playlistCount = player.playlist.size();
        AudioItem selectedAudioItem;
        if (ourPlaylistIsPlaying) {
          selectedAudioItem = player.audioService.getCurrentItem();
        } else {
          selectedAudioItem = AudioItem.empty();
        }
        for (int i = 0; i < playlistCount; i++) {
          // Checked before each item, so cancel() stops the walk early and onPostExecute then
          // skips the refresh.
          if (isCancelled()) {
            break;
          }
          final AudioItem ai = player.playlist.getItem(i);
          if (!(ai == null)) {
            final String pathHash = ai.getUri();
            final boolean isSelected = ai.isSameAs(selectedAudioItem);
            if (player.audioCacheService.contains(pathHash)) {
              final CacheItem cacheItem = player.audioCacheService.getItem(pathHash);
              final boolean isCached = cacheItem.isKeepAlive();
              // Pinned items are only looked up (and kept) when the setting is on
              final boolean trimThisItem = isCached && !(trimIfNotPinned && player.isCachedFile(pathHash));
              if (trimThisItem) {
                player.audioCacheService.setKeepAlive(pathHash, false);
                stateChanged = true;
              }
              final CacheState cacheState = cacheItem.getState();
              // A download is requested only for QUEUED entries when isAutoCache() is on and the
              // item is downloadable but not yet a cached file.
              if (blockOfflinePrefetch && cacheState == CacheState.QUEUED) {
                if (ai.isDownloadable() && !player.isCachedFile(ai.getUri())) {
                  player.audioCacheService.download(ai.getUri(), false, false);
                }
              } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!ourPlaylistIsPlaying || !isSelected)) {
                // A PLAYING or STREAMING entry that is not the service's current item of this
                // playlist is reset to STOPPED.
                player.audioCacheService.setState(pathHash, CacheState.STOPPED);
                stateChanged = true;
              }
            }
            // Runs whether or not the cache had an entry; a playing item gets STREAMING or PLAYING
            // by isStreaming(), a paused one PAUSED, and any other state nothing.
            if (ourPlaylistIsPlaying && isSelected) {
              if (player.audioService.isPlaying()) {
                if (player.audioService.isStreaming()) {
                  player.audioCacheService.setState(pathHash, CacheState.STREAMING);
                  stateChanged = true;
                } else {
                  player.audioCacheService.setState(pathHash, CacheState.PLAYING);
                  stateChanged = true;
                }
              } else if (player.audioService.isPaused()) {
                player.audioCacheService.setState(pathHash, CacheState.PAUSED);
                stateChanged = true;
              }
            }
          }
        }
      } else {
        // With no audio service no item can be current, so only the keep-alive trim runs.
        final int playlistCount = player.playlist.size();
        for (int i = 0; i < playlistCount; i++) {
          if (isCancelled()) {
            break;
          }
          final AudioItem ai = player.playlist.getItem(i);
          if (!(ai == null)) {
            final String pathHash = ai.getUri();
            if (player.audioCacheService.contains(pathHash)) {
              final CacheItem cacheItem = player.audioCacheService.getItem(pathHash);
              final boolean isCached = cacheItem.isKeepAlive();
              final boolean trimThisItem = isCached && !(trimIfNotPinned && player.isCachedFile(pathHash));
              if (trimThisItem) {
                player.audioCacheService.setKeepAlive(pathHash, false);
                stateChanged = true;
              }
            }
          }
        }
      }
    } else {
      if (player.playlist != null) {
        final AudioCacheService cacheService = player.audioCacheService;
      }
    }

    return new Boolean(stateChanged);
  }

  @Override
  protected final void onCancelled() {
  }

  @Override
  protected final void onPostExecute(Object result) {
    final Boolean stateChanged = (Boolean)result;
    if (!isCancelled() && stateChanged) {
      final BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  Audio146418 player;
}
