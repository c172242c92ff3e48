/*
 * Runs off the UI thread to bring the cache service's keep-alive flags and per-song states in line
 * with the activity's playlist and with the audio service's current song. doInBackground walks the
 * playlist once and returns whether anything changed. onPostExecute then refreshes the list
 * adapter only for a true result. The activity field has no constructor and must be assigned
 * before execute is called.
 */
package com.CyleRia.SaberRubai;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlayerOneCacheUpdateTask extends AsyncTask<Object, Object, Object> {
  Audio146407 activity;

  @Override
  protected final Object doInBackground(Object... params) {
    // Without a playlist or a cache service there is nothing to sync, so false is returned and the
    // adapter is not refreshed.
    if (activity.playlist == null || activity.audioCacheService == null) {
      if (activity.playlist != null) {
        // The cache service isn't connected.
        AudioCacheService service = activity.audioCacheService;
      }
      return new Boolean(false);
    }
    // Check the current settings.
    boolean updated = false;
    // Both settings are read once per run, so a change to them takes effect on the next run.
    boolean screen_on = Settings.isKeepCache();
    boolean cancel_queued = Settings.isAutoCache();
    // If the player service isn't connected, only update the
    // keep-alive status for all songs.
    if (activity.audioService == null) {
      for (int i = 0, size = activity.playlist.size(); i < size; i++) {
        // On cancellation the loop stops early and whatever updated holds so far is returned.
        if (isCancelled()) {
          break;
        }
        AudioItem song = activity.playlist.getItem(i);
        if (song == null) {
          continue;
        }
        String name = song.getUri();
        if (activity.audioCacheService.contains(name)) {
          CacheItem cache = activity.audioCacheService.getItem(name);
          if (cache.isKeepAlive()) {
            // The flag is cleared when isKeepCache is off or isItemInUse reports the song not in
            // use. For example, with the setting on and the song in use, the flag stays set and
            // updated is unchanged.
            if (!screen_on || !Audio146407.isItemInUse(activity, name)) {
              activity.audioCacheService.setKeepAlive(name, false);
              updated = true;
            }
          }
        }
      }
      return new Boolean(updated);
    }
    // If there is a playing song, get it.
    boolean current_loaded = activity.playlist.matches(activity.audioService
        .getPlaylist());
    // Without a matching service playlist, current is the empty item, and the current_loaded
    // checks below keep any song from being treated as current.
    AudioItem current = (current_loaded ? activity.audioService.getCurrentItem()
        : AudioItem.empty());
    for (int i = 0, size = activity.playlist.size(); i < size; i++) {
      if (isCancelled()) {
        break;
      }
      AudioItem song = activity.playlist.getItem(i);
      if (song == null) {
        continue;
      }
      String name = song.getUri();
      boolean is_current = song.isSameAs(current);
      // Check the keep-alive status first, then
      // the cancellation status.
      if (activity.audioCacheService.contains(name)) {
        CacheItem cache = activity.audioCacheService.getItem(name);
        if (cache.isKeepAlive()) {
          if (!screen_on || !Audio146407.isItemInUse(activity, name)) {
            activity.audioCacheService.setKeepAlive(name, false);
            updated = true;
          }
        }
        CacheState state = cache.getState();
        // Queued items are only handed on if they are streamable
        // and haven't expired.
        if (cancel_queued && (state == CacheState.QUEUED)) {
          // With isAutoCache on, a QUEUED song is handed to download only if it is downloadable
          // and not an asset. This call does not by itself set updated.
          if (song.isDownloadable() && !song.isAsset()) {
            activity.audioCacheService.download(song.getUri(), false, false);
          }
        }
        else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
            && (!current_loaded || !is_current)) {
          // This is reached only when the queued branch was not taken. A song still PLAYING or
          // STREAMING that is not the service's current one is set to STOPPED.
          activity.audioCacheService.setState(name, CacheState.STOPPED);
          updated = true;
        }
      }
      // If the listed song is current, check what state it is in.
      if (current_loaded && is_current) {
        // The current song mirrors the service: playing becomes STREAMING or PLAYING depending on
        // isStreaming, and paused becomes PAUSED. Any other service state leaves the cache state
        // untouched.
        if (activity.audioService.isPlaying()) {
          if (activity.audioService.isStreaming()) {
            activity.audioCacheService.setState(name, CacheState.STREAMING);
            updated = true;
          }
          else {
            activity.audioCacheService.setState(name, CacheState.PLAYING);
            updated = true;
          }
        }
        else if (activity.audioService.isPaused()) {
          activity.audioCacheService.setState(name, CacheState.PAUSED);
          updated = true;
        }
      }
    }
    return new Boolean(updated);
  }

  /**
   * A cancelled run does nothing here, so the adapter is not refreshed even if some flags were
   * already changed.
   */
  @Override
  protected final void onCancelled() {
    // Do nothing.
  }

  @Override
  protected final void onPostExecute(Object result) {
    Boolean bool = (Boolean) result;
    // doInBackground always returns a Boolean, so the cast and the unboxing hold. Only a true
    // result from a run that was not cancelled notifies the adapter.
    if (!isCancelled() && bool) {
      BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
