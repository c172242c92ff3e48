/*
 * Walks the Audio146382 playlist off the UI thread and brings each item's cache entry into line
 * with the settings and the player. The background step returns true when any entry changed, and
 * only then does the UI step redraw the list. Items the player is not on that the cache marks
 * playing or streaming are stopped. The current item gets PLAYING, STREAMING or PAUSED.
 */
package com.CyleRia.SaberRubai;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask<Object, Integer, Object> {
	/**
	 * Must be assigned before execute(), because both the background step and onPostExecute read
	 * it without a null check.
	 */
	Audio146382 audio;

	@Override
	protected Object doInBackground(Object... params) {
		boolean sync = false;

		// Without a playlist or a cache service there is nothing to compare, so the result is
		// false and the list is not redrawn.
		if (audio.mPlaylist == null) {
			return new Boolean(sync);
		}

		if (audio.mCacheService == null) {
			return new Boolean(sync);
		}

		boolean keepCache = Settings.isKeepCache();
		boolean autoCache = Settings.isAutoCache();

		if (audio.mAudioService != null) {

			// The player's current item counts only when the service plays this same playlist;
			// otherwise an empty item stands in for it.
			boolean samePlaylist = audio.mPlaylist.matches(audio.mAudioService
					.getPlaylist());

			AudioItem nowPlaying;

			if (samePlaylist) {
				nowPlaying = audio.mAudioService.getCurrentItem();
			} else {
				nowPlaying = AudioItem.empty();
			}

			int count = audio.mPlaylist.size();

			for (int i = 0; i < count; i++) {

				// A cancel stops the loop between items, and the result gathered so far is still
				// returned.
				if (isCancelled()) {
					break;
				}

				AudioItem item = audio.mPlaylist.getItem(i);

				if (item == null) {
					continue;
				}

				String uid = item.getUri();

				boolean isPlaying = item.isSameAs(nowPlaying);

				if (audio.mCacheService.contains(uid)) {

					CacheItem ci = audio.mCacheService.getItem(uid);

					// A keep-alive mark survives only if keepCache is on and the file is cached.
					// Example: with keepCache off, every keep-alive item loses its mark and sync
					// becomes true.
					if (ci.isKeepAlive()) {
						boolean keepFile = keepCache
								&& audio.isCached(
										uid);

						if (!keepFile) {
							audio.mCacheService.setKeepAlive(uid, false);
							sync = true;
						}
					}

					CacheState cs = ci.getState();

					// Queued items are downloaded only with auto-cache on, and only if they are
					// downloadable and not assets.
					if (autoCache && cs == CacheState.QUEUED) {
						if (item.isDownloadable() && !item.isAsset()) {
							audio.mCacheService.download(item.getUri(), false,
									false);
						}
					} else if (cs == CacheState.PLAYING
							|| cs == CacheState.STREAMING) {
						// A PLAYING or STREAMING entry that is not the player's current item is
						// reset to STOPPED.
						if (!samePlaylist || !isPlaying) {
							audio.mCacheService.setState(uid,
									CacheState.STOPPED);
							sync = true;
						}
					}
				}

				// The current item's cache state follows the player: STREAMING or PLAYING while
				// playing, PAUSED when paused, and unchanged otherwise.
				if (samePlaylist && isPlaying) {
					if (audio.mAudioService.isPlaying()) {
						if (audio.mAudioService.isStreaming()) {
							audio.mCacheService.setState(
									uid, CacheState.STREAMING);
							sync = true;
						} else {
							audio.mCacheService.setState(
									uid, CacheState.PLAYING);
							sync = true;
						}
					} else {
						boolean paused = audio.mAudioService.isPaused();

						if (paused) {
							audio.mCacheService.setState(uid,
									CacheState.PAUSED);
							sync = true;
						}
					}
				}
			}
		} else {
			// With no audio service, only the keep-alive cleanup runs, and playback states are
			// left untouched.
			int count = audio.mPlaylist.size();

			for (int i = 0; i < count; i++) {

				if (isCancelled()) {
					break;
				}

				AudioItem item = audio.mPlaylist.getItem(i);

				if (item == null) {
					continue;
				}

				String uid = item.getUri();

				if (audio.mCacheService.contains(uid)) {

					CacheItem ci = audio.mCacheService.getItem(uid);

					if (ci.isKeepAlive()) {
						boolean keepFile = keepCache
								&& audio.isCached(
										uid);

						if (!keepFile) {
							audio.mCacheService.setKeepAlive(uid, false);
							sync = true;
						}
					}
				}
			}
		}

		return new Boolean(sync);
	}

	@Override
	protected void onPostExecute(Object result) {
		Boolean res = (Boolean) result;

		// A cancelled task, or a false result, leaves the list as it is.
		if (!isCancelled() && res) {
			BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onCancelled() {
	}
}
