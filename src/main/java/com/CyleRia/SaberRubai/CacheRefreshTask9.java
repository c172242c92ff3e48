package com.CyleRia.SaberRubai;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the player
final class CacheRefreshTask9
extends AsyncTask<Object, Object, Object>
{

	/**
	 * Must be set before execute, because doInBackground reads it with no null check.
	 */
	Audio146415 activity;

	@Override
	protected final Object doInBackground(
		Object[] params)
	{
		// With no playlist or no cache service, the task reports no change.
		if ( activity.playlist == null
			|| activity.cacheService == null ) {
			return new Boolean( false );
		}

		boolean clearPlaylist =
			Settings.shouldClearPlaylist();
		boolean queuePlaylist =
			Settings.shouldQueuePlaylist();

		boolean updated = false;

		if ( activity.audioService != null ) {
			// An item counts as current only when the service plays this same playlist. Otherwise
			// items are compared against an empty item.
			boolean playing =
				activity.playlist.isSamePlaylist(
					(Playlist) activity.audioService.getPlaylist() );

			AudioItem item;
			if ( playing ) {
				item = activity.audioService.getCurrentItem();
			} else {
				item = AudioItem.empty();
			}

			int size = activity.playlist.size();

			AudioItem track;
			for ( int i = 0; i < size; i++ )
			{
				// Cancellation is checked for each item, so a cancelled run may leave earlier
				// items already updated.
				if ( isCancelled() ) {
					break;
				}

				track = activity.playlist.get( i );
				if ( track == null ) { continue; }

				String fileName =
					track.getFileName();

				boolean current =
					track.isSameItem( item );

				if ( activity.cacheService.contains( fileName )) {
					CacheItem cache =
						activity.cacheService.get(
							fileName );

					// A flag is cleared unless clearing the playlist is on and the file is pinned.
					if ( cache.isFlagged()) {
						if ( !clearPlaylist
							|| !activity.isPinned( fileName )) {
							activity.cacheService.setFlagged(
								fileName, false );
							updated = true;
						}
					}

					CacheState state =
						cache.getCacheState();

					// With queueing on, a queued item that is cacheable and incomplete starts
					// caching. Because of the else-if, a queued item is never stopped here.
					if ( queuePlaylist
						&& state == CacheState.QUEUED ) {
						if ( track.isCacheable()
							&& !track.getCacheFile().isComplete()) {
							activity.cacheService.startCaching(
								track.getFileName(), false, false );
						}
					}

					else if ( (state == CacheState.PLAYING
						|| state == CacheState.STREAMING)
						&& (!playing || !current) ) {
						// A PLAYING or STREAMING item is stopped unless it is the service's
						// current item.
						activity.cacheService.setCacheState(
							fileName, CacheState.STOPPED );
						updated = true;
					}
				}

				// Runs even when the file is not in the cache. When the service is neither playing
				// nor paused, the state is left as it is.
				if ( playing
					&& current
					 ) {
					if ( activity.audioService.isPlaying() ) {
						if ( activity.audioService.isStreaming() ) {
							activity.cacheService.setCacheState(
								fileName, CacheState.STREAMING );
							updated = true;
						} else {
							activity.cacheService.setCacheState(
								fileName, CacheState.PLAYING );
							updated = true;
						}
					} else if ( activity.audioService.isPaused() ) {
						activity.cacheService.setCacheState(
							fileName, CacheState.PAUSED );
						updated = true;
					}
				}
			}
		} else {
			// With no audio service, only flags are updated and cache states stay as they are.
			int size = activity.playlist.size();

			AudioItem track;
			for ( int i = 0; i < size; i++ )
			{
				if ( isCancelled() ) {
					break;
				}

				track = activity.playlist.get( i );
				if ( track == null ) { continue; }

				String fileName =
					track.getFileName();

				if ( activity.cacheService.contains( fileName )) {
					CacheItem cache =
						activity.cacheService.get(
							fileName );

					if ( cache.isFlagged()) {
						if ( !clearPlaylist
							|| !activity.isPinned( fileName )) {
							activity.cacheService.setFlagged(
								fileName, false );
							updated = true;
						}
					}
				}

			}
		}

		// updated tells onPostExecute whether the list needs redrawing.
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
		boolean updated = (Boolean) result;

		// The list is refreshed only when something changed and the task was not cancelled.
		if ( !isCancelled() ) {
			if ( updated ) {
				// The list adapter must be a BaseAdapter.
				BaseAdapter adapter =
					(BaseAdapter) activity.getListAdapter();

				if ( adapter != null ) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

}
