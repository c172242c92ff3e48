/*
 * The caller must set the activity field before execute(). doInBackground reads the activity's
 * playlist, cache service and audio service on a worker thread, and onPostExecute redraws the
 * adapter on the main thread. Each track goes through three checks in turn: the keep-alive rule,
 * the queued or stale playback state, and mirroring the player for the current track.
 */
package com.CyleRia.SaberRubai;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Off the main thread, sets the cache service's entries for this screen's tracks by the cache
 * settings and the player's state. It answers true when an entry changed, and the rows are then
 * drawn again.
 */
final class BackgroundTask146402 extends AsyncTask<Object, Integer, Object> {
	/**
	 * Must be set before execute(); a null activity makes doInBackground throw
	 * NullPointerException.
	 */
	Audio146402 activity;

	@Override
	protected Object doInBackground(Object... params) {
		boolean changed = false;
		// Without a playlist or a bound cache service there is nothing to sync, so the result is
		// false and no redraw follows.
		if (activity.playlist == null || activity.audioCacheService == null) {
			return Boolean.valueOf(changed);
		}
		boolean keepCache = Settings.isKeepCache();
		boolean autoCache = Settings.isAutoCache();
		AudioService service = activity.audioService;
		boolean samePlaylist = service != null && activity.playlist.matches(service.getPlaylist());
		// When the service holds another playlist, current is the empty item, so no track of this
		// list counts as current.
		AudioItem current = samePlaylist ? service.getCurrentItem() : AudioItem.empty();
		// Cancellation is checked once per track, so a cancel stops between tracks and the changes
		// already made stay.
		for (int i = 0; i < activity.playlist.size() && !isCancelled(); i++) {
			AudioItem item = activity.playlist.getItem(i);
			if (item == null) {
				continue;
			}
			String uri = item.getUri();
			boolean isCurrent = item.isSameAs(current);
			if (activity.audioCacheService.contains(uri)) {
				CacheItem entry = activity.audioCacheService.getItem(uri);
				// Kept only while keep-cache is on and the file is still there.
				if (entry.isKeepAlive() && !(keepCache && activity.isCached(uri))) {
					activity.audioCacheService.setKeepAlive(uri, false);
					changed = true;
				}
				// Without a bound player only the keep-alive rule applies.
				if (service == null) {
					continue;
				}
				CacheState state = entry.getState();
				if (autoCache && state == CacheState.QUEUED) {
					// Starting a download does not set changed, so the list is not redrawn for it
					// alone.
					if (item.isDownloadable() && !item.isAsset()) {
						activity.audioCacheService.download(uri, false, false);
					}
				} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
						&& !(samePlaylist && isCurrent)) {
					activity.audioCacheService.setState(uri, CacheState.STOPPED);
					changed = true;
				}
			}
			// The track in the player follows its state; a stopped player leaves the entry alone.
			if (samePlaylist && isCurrent) {
				if (service.isPlaying()) {
					// changed is set even when the state was already the same, so while a track
					// plays every run redraws the list.
					activity.audioCacheService.setState(uri, service.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
					changed = true;
				} else if (service.isPaused()) {
					activity.audioCacheService.setState(uri, CacheState.PAUSED);
					changed = true;
				}
			}
		}
		return Boolean.valueOf(changed);
	}

	@Override
	protected void onPostExecute(Object result) {
		// A cancelled task skips the redraw even if it changed entries.
		if (!isCancelled() && (Boolean) result) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
