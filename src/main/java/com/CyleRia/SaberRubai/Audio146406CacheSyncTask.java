/*
 * Runs on a background thread over the activity's playlist, cacheService and audioService fields,
 * and passes one refresh flag to onPostExecute on the UI thread. No constructor sets the activity
 * field, so it must be assigned before execute. With audioService null only keep-alive flags are
 * reconciled; with it bound, playback-derived states are reconciled too.
 */
package com.CyleRia.SaberRubai;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/*
 * Syncs the cache item states with the playlist and the player state,
 * resumes queued downloads, and reports whether the list must be refreshed.
 */
final class Audio146406CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
	// Reference to parent
	Audio146406 activity;
	@Override
	protected final Boolean doInBackground(final Void...params) {
		boolean mustRefresh = false;
		// Without a playlist or a cache service nothing is scanned and the result is false, so the
		// list is not redrawn.
		if (activity.playlist != null && activity.cacheService != null) {
			final boolean keepOffline = Settings.isKeepCache();
			final boolean cacheEnabled = Settings.isAutoCache();
			if (activity.audioService != null) {
				// When the service plays a different playlist, same is false and nowPlaying is an
				// empty item; same alone then makes both current-item checks below fail for every
				// entry.
				final boolean same = activity.playlist.matches(
						activity.audioService.getPlaylist());
				final AudioItem nowPlaying = same ?
						activity.audioService.getCurrentItem() :
						AudioItem.empty();
				final int size = activity.playlist.size();
				for (int i = 0; i < size; i++) {
					if (isCancelled()) {
						break;
					}
					final AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						final String key = item.getUri();
						final boolean isCurrent = item.isSameAs(nowPlaying);
						if (activity.cacheService.contains(key)) {
							final CacheItem cacheItem = activity.cacheService
									.getItem(key);
							// if state behind keep alive, resync
							if (cacheItem.isKeepAlive()) {
								// Keep-alive survives only when keep-cache is on and the item is
								// pinned; with keep-cache off, isPinned is not even called and
								// every flagged entry is cleared.
								if (!(keepOffline && Audio146406.isPinned(activity,
																		  key))) {
									activity.cacheService.setKeepAlive(key, false);
									mustRefresh = true;
								}
							}
							// if item is not current and flagged playing/streaming, resync
							final CacheState state = cacheItem.getState();
							if (cacheEnabled && state == CacheState.QUEUED) {
								// resume the download of a queued item that is not local
								if (item.isDownloadable() &&
										!item.isAsset()) {
									activity.cacheService.download(item.getUri(), false, false);
								}
							}
							else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
								// Example: track 3 was PLAYING and the player moved on to track 4;
								// track 3 is no longer current, so it becomes STOPPED here.
								if (!same || !isCurrent) {
									activity.cacheService.setState(key, CacheState.STOPPED);
									mustRefresh = true;
								}
							}
						}
						// This write does not depend on contains(key), and it sets mustRefresh on
						// every run while the current item plays or pauses, even if its state
						// already matched; a player that is neither playing nor paused leaves the
						// entry as it was.
						if (same && isCurrent) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setState(key, CacheState.STREAMING);
									mustRefresh = true;
								}
								else {
									activity.cacheService.setState(key, CacheState.PLAYING);
									mustRefresh = true;
								}
							}
							else if (activity.audioService.isPaused()) {
								activity.cacheService.setState(key, CacheState.PAUSED);
								mustRefresh = true;
							}
						}
					}
				}
			}
			else {
				final int size = activity.playlist.size();
				for (int i = 0; i < size; i++) {
					if (isCancelled()) {
						break;
					}
					final AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						final String key = item.getUri();
						if (activity.cacheService.contains(key)) {
							final CacheItem cacheItem = activity.cacheService.getItem(key);
							// if state behind keep alive, resync
							if (cacheItem.isKeepAlive()) {
								if (!(keepOffline && Audio146406.isPinned(activity,
																		  key))) {
									activity.cacheService.setKeepAlive(key, false);
									mustRefresh = true;
								}
							}
						}
					}
				}
			}
		}
		else {
			if (activity.playlist != null) {
				final AudioCacheService service = activity.cacheService;
			}
		}
		return new Boolean(mustRefresh);
	}
	@Override
	protected final void onCancelled() {}
	@Override
	protected final void onPostExecute(final Boolean result) {
		final boolean refresh = result.booleanValue();
		if (!isCancelled() && refresh) {
			final BaseAdapter adapter = (BaseAdapter)
					activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
