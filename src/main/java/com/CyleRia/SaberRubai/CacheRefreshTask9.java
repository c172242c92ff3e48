/*
 * Walks the activity's playlist off the UI thread and reconciles each item's cache entry with the
 * player. It clears keep-alive flags, hands queued entries to download, stops entries that are no
 * longer the current track, and marks the current track as streaming, playing or paused.
 * doInBackground returns whether any entry changed, and onPostExecute then redraws the list
 * adapter on the UI thread unless the task was cancelled.
 */
package com.CyleRia.SaberRubai;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the player
final class CacheRefreshTask9
extends AsyncTask<Object, Object, Object>
{

	/**
	 * Must be assigned before execute, because doInBackground reads it without a null check.
	 */
	Audio146415 activity;

	@Override
	protected final Object doInBackground(
		Object[] params)
	{
		// Without a playlist or a cache service there is nothing to reconcile, and returning false
		// makes onPostExecute skip the redraw.
		if ( activity.playlist == null
			|| activity.cacheService == null ) {
			return new Boolean( false );
		}

		boolean clearPlaylist =
			Settings.isKeepCache();
		boolean queuePlaylist =
			Settings.isAutoCache();

		boolean updated = false;

		if ( activity.audioService != null ) {
			// True only when the service is playing this same playlist; otherwise no track in it
			// counts as current.
			boolean playing =
				activity.playlist.matches(
					(Playlist) activity.audioService.getPlaylist() );

			AudioItem item;
			if ( playing ) {
				item = activity.audioService.getCurrentItem();
			} else {
				// Gives the isSameAs check below something to compare against when another
				// playlist is loaded.
				item = AudioItem.empty();
			}

			int size = activity.playlist.size();

			AudioItem track;
			for ( int i = 0; i < size; i++ )
			{
				// Checked once per item so a cancelled task stops early; the updated flag gathered
				// so far is still returned.
				if ( isCancelled() ) {
					break;
				}

				track = activity.playlist.getItem( i );
				if ( track == null ) { continue; }

				String fileName =
					track.getUri();

				boolean current =
					track.isSameAs( item );

				if ( activity.cacheService.contains( fileName )) {
					CacheItem cache =
						activity.cacheService.getItem(
							fileName );

					// Keep-alive stays set only when the keep-cache setting is on and isCachedText
					// reports true for the file; in every other case it is cleared.
					if ( cache.isKeepAlive()) {
						if ( !clearPlaylist
							|| !activity.isCachedText( fileName )) {
							activity.cacheService.setKeepAlive(
								fileName, false );
							updated = true;
						}
					}

					CacheState state =
						cache.getState();

					// With auto-cache on, a QUEUED entry is handed to download if the track is
					// downloadable and not cached text; this path does not set updated.
					if ( queuePlaylist
						&& state == CacheState.QUEUED ) {
						if ( track.isDownloadable()
							&& !activity.isCachedText( track.getUri() )) {
							activity.cacheService.download(
								track.getUri(), false, false );
						}
					}

					else if ( (state == CacheState.PLAYING
						|| state == CacheState.STREAMING)
						&& (!playing || !current) ) {
						// For example, after the player moves from track 2 to track 3, track 2's
						// PLAYING entry no longer matches the current item and goes to STOPPED.
						activity.cacheService.setState(
							fileName, CacheState.STOPPED );
						updated = true;
					}
				}

				// Runs whether or not the lookup above found a cache entry; a service that is
				// neither playing nor paused leaves the current track's state untouched.
				if ( playing
					&& current
					 ) {
					if ( activity.audioService.isPlaying() ) {
						if ( activity.audioService.isStreaming() ) {
							activity.cacheService.setState(
								fileName, CacheState.STREAMING );
							updated = true;
						} else {
							activity.cacheService.setState(
								fileName, CacheState.PLAYING );
							updated = true;
						}
					} else if ( activity.audioService.isPaused() ) {
						activity.cacheService.setState(
							fileName, CacheState.PAUSED );
						updated = true;
					}
				}
			}
		} else {
			// With no audio service, only keep-alive flags are reconciled and play states stay as
			// they are.
			int size = activity.playlist.size();

			AudioItem track;
			for ( int i = 0; i < size; i++ )
			{
				if ( isCancelled() ) {
					break;
				}

				track = activity.playlist.getItem( i );
				if ( track == null ) { continue; }

				String fileName =
					track.getUri();

				if ( activity.cacheService.contains( fileName )) {
					CacheItem cache =
						activity.cacheService.getItem(
							fileName );

					if ( cache.isKeepAlive()) {
						if ( !clearPlaylist
							|| !activity.isCachedText( fileName )) {
							activity.cacheService.setKeepAlive(
								fileName, false );
							updated = true;
						}
					}
				}

			}
		}

		return new Boolean( updated );
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(
		Object result )
	{
		// doInBackground always returns a Boolean, so this cast and unboxing hold.
		boolean updated = (Boolean) result;

		// A cancelled task never redraws, even when entries changed before the cancel.
		if ( !isCancelled() ) {
			if ( updated ) {
				BaseAdapter adapter =
					(BaseAdapter) activity.getListAdapter();

				if ( adapter != null ) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

}
