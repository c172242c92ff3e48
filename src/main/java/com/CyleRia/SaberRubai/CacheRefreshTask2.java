/*
 * Checks every entry of the activity's playlist in the background and brings its cache record in
 * line with current settings and playback. It clears keep-alive flags that pinning no longer
 * justifies, starts downloads for queued entries when auto-caching is on, and sets PLAYING,
 * STREAMING, PAUSED or STOPPED to match the audio service. The audio field must be set before the
 * task runs. The Boolean result says whether any record changed; onPostExecute refreshes the list
 * adapter only when it is true and the task was not cancelled.
 */
package com.CyleRia.SaberRubai;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask<Object, Object, Object> {
	Audio146387 audio;

	@Override
	protected final Object doInBackground(final Object[] params) {
		boolean changed = false;

		// With no playlist or no cache service nothing is inspected and the result is false.
		if ((audio.playlist != null) && (audio.cacheService != null)) {
			final boolean pinPlaying = Settings.isKeepCache();
			final boolean autoDownload = Settings.isAutoCache();

			// Without an audio service only the keep-alive pass in the else branch runs, and play
			// states are left untouched.
			if (audio.audioService != null) {
				final boolean sameAsService = audio.playlist
						.isSame(audio.audioService.getPlaylist());
				// When the service plays a different playlist, current is AudioItem.empty() and
				// sameAsService is false, so the fix-up block further down is skipped for every
				// entry.
				final AudioItem current = sameAsService ? audio.audioService
						.getCurrentItem() : AudioItem.empty();

				final int count = audio.playlist.size();

				// The loop checks isCancelled on each index, so a cancel stops it between entries.
				for (int i = 0; (i < count) && !isCancelled(); ++i) {
					// check the file state
					final AudioItem item = audio.playlist.getItem(i);

					if (item != null) {
						final String filename = item.getUri();
						final boolean sameAsCurrent = item.isSameAs(current);

						if (audio.cacheService.contains(filename)) {
							final CacheItem cacheItem = audio.cacheService
									.getItem(filename);
							boolean unPin = false;

							// An entry loses keep-alive when keep-cache is off or isPinned reports
							// false; keep-cache on and pinned keeps the flag.
							if (cacheItem.isKeepAlive()) {
								if (!pinPlaying
										|| !Audio146387.isPinned(audio, filename)) {
									unPin = true;
								}
							}

							if (unPin) {
								audio.cacheService.setKeepAlive(filename, false);
								changed = true;
							}

							final CacheState state = cacheItem.getState();

							if (autoDownload && (state == CacheState.QUEUED)) {
								// start download for queued
								if (item.isDownloadable()
										&& !item.isAsset()) {
									audio.cacheService.download(
											item.getUri(), false, false);
								}
							} else if ((state == CacheState.PLAYING)
									|| (state == CacheState.STREAMING)) {
								// A PLAYING or STREAMING record is reset to STOPPED unless it is
								// the service's current item on the same playlist.
								if (!sameAsService || !sameAsCurrent) {
									// set stopped for playing
									audio.cacheService.setState(filename,
											CacheState.STOPPED);
									changed = true;
								}
							}
						}

						// This block runs whether or not the cache contains the entry. STREAMING
						// takes priority over PLAYING, and a service that is neither playing nor
						// paused leaves the state unchanged.
						if (sameAsService && sameAsCurrent) {
							// fix up current playing file
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.cacheService.setState(filename,
											CacheState.STREAMING);
									changed = true;
								} else {
									audio.cacheService.setState(filename,
											CacheState.PLAYING);
									changed = true;
								}
							} else if (audio.audioService.isPaused()) {
								audio.cacheService.setState(filename,
										CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				final int count = audio.playlist.size();

				for (int i = 0; (i < count) && !isCancelled(); ++i) {
					// check the file state
					final AudioItem item = audio.playlist.getItem(i);

					if (item != null) {
						final String filename = item.getUri();

						if (audio.cacheService.contains(filename)) {
							final CacheItem cacheItem = audio.cacheService
									.getItem(filename);
							boolean unPin = false;

							if (cacheItem.isKeepAlive()) {
								if (!pinPlaying
										|| !Audio146387.isPinned(audio, filename)) {
									unPin = true;
								}
							}

							if (unPin) {
								audio.cacheService.setKeepAlive(filename, false);
								changed = true;
							}
						}
					}
				}
			}
		}

		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(final Object status) {
		if (!isCancelled()) {
			// The cast holds because doInBackground always returns a Boolean.
			if ((Boolean) status) {
				final BaseAdapter adapter = (BaseAdapter) audio
						.getListAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
