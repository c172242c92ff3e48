/*
 * Reconciles the player's cache entries with its playlist off the UI thread, then refreshes the
 * list if anything changed. doInBackground walks each playlist item and clears keep-alive marks
 * that keepCache or isKeptInCache no longer allow. When the audio service is bound, it also
 * downloads queued items under auto-cache, stops stale playing or streaming entries, and stamps
 * the service's current item with its live state. It returns a Boolean that onPostExecute reads to
 * decide on notifyDataSetChanged. No constructor sets player, so it must be assigned before
 * execute.
 */
package com.CyleRia.SaberRubai;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4 extends AsyncTask {
  Audio146390 player;

  @Override
  protected final Object doInBackground(final Object[] params) {
    boolean postRefresh = false;
    // Without a playlist or a bound cache service, nothing is touched and false is returned.
    if (this.player.playlist != null && this.player.audioCacheService != null) {
      final boolean keepCache = Settings.isKeepCache();
      final boolean playlistActive = Settings.isAutoCache();
      if (this.player.audioService != null) {
        final boolean isActivePlaylist = this.player.playlist.matches(this.player.audioService.getPlaylist());
        // When this playlist is not the service's, items are compared against AudioItem.empty()
        // rather than the current item.
        AudioItem activeInfo = isActivePlaylist ? this.player.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.player.playlist.size();

        // Cancellation ends the loop early, and no list refresh follows.
        for (int i = 0; i < count && !this.isCancelled(); ++i) {
          AudioItem item = this.player.playlist.getItem(i);
          if (item != null) {
            String itemPath = item.getUri();
            boolean matchesActive = item.isSameAs(activeInfo);
            boolean alive;
            if (this.player.audioCacheService.contains(itemPath)) {
              CacheItem cacheItem = this.player.audioCacheService.getItem(itemPath);
              if (cacheItem.isKeepAlive()) {
                // Keep-alive survives only when keepCache is on and isKeptInCache confirms the
                // path, so with keepCache off every cached keep-alive item is cleared.
                alive = keepCache && Audio146390.isKeptInCache(this.player, itemPath);
                if (!alive) {
                  this.player.audioCacheService.setKeepAlive(itemPath, false);
                  postRefresh = true;
                }
              }

              CacheState state = cacheItem.getState();
              // A queued item is downloaded only with auto-cache on, and only if it is
              // downloadable and not an asset.
              if (playlistActive && state == CacheState.QUEUED) {
                if (item.isDownloadable() && !item.isAsset()) {
                  this.player.audioCacheService.download(item.getUri(), false, false);
                }
              } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isActivePlaylist || !matchesActive)) {
                // A cached item marked playing or streaming that is not the service's current item
                // in this playlist is reset to STOPPED.
                this.player.audioCacheService.setState(itemPath, CacheState.STOPPED);
                postRefresh = true;
              }
            }

            // This runs whether or not the path is cached, and after the reset above, so the
            // current item ends with STREAMING, PLAYING or PAUSED from the service; when the
            // service is stopped, nothing is written.
            if (isActivePlaylist && matchesActive) {
              if (this.player.audioService.isPlaying()) {
                if (this.player.audioService.isStreaming()) {
                  this.player.audioCacheService.setState(itemPath, CacheState.STREAMING);
                  postRefresh = true;
                } else {
                  this.player.audioCacheService.setState(itemPath, CacheState.PLAYING);
                  postRefresh = true;
                }
              } else if (this.player.audioService.isPaused()) {
                this.player.audioCacheService.setState(itemPath, CacheState.PAUSED);
                postRefresh = true;
              }
            }
          }
        }
      } else {
        int count = this.player.playlist.size();

        for (int i = 0; i < count && !this.isCancelled(); ++i) {
          AudioItem item = this.player.playlist.getItem(i);
          if (item != null) {
            String itemPath = item.getUri();
            if (this.player.audioCacheService.contains(itemPath) && this.player.audioCacheService.getItem(itemPath).isKeepAlive()) {
              boolean postRefresh1 = keepCache && Audio146390.isKeptInCache(this.player, itemPath);
              if (!postRefresh1) {
                this.player.audioCacheService.setKeepAlive(itemPath, false);
                postRefresh = true;
              }
            }
          }
        }
      }
    } else {
      if (this.player.playlist != null) {
        AudioCacheService service = this.player.audioCacheService;
      }
    }

    return new Boolean(postRefresh);
  }

  @Override
  protected final void onCancelled() {
  }

  @Override
  protected final void onPostExecute(final Object result) {
    final boolean postRefresh = ((Boolean)result).booleanValue();
    if (!this.isCancelled() && postRefresh) {
      final BaseAdapter adapter = (BaseAdapter)this.player.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }

  }
}
