/*
 * Sets up the player activity once the audio service binds: stores the service, refreshes the seek
 * bar and play/pause buttons, and starts progressHelper if the service is paused. It then
 * reconciles playlists: an empty service gets the activity's list, and a matching one replaces the
 * activity's copy and the adapter's. The first connection with a playlist also populates the list.
 * Disconnecting only clears serviceBound.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection4
implements ServiceConnection
{
	final Audio146415 activity;

	PlayerServiceConnection4(Audio146415 audio)
	{
		activity = audio;
	}

	@Override
	public void onServiceConnected(ComponentName className,
		IBinder service)
	{
		activity.audioService =
			(AudioService) ((ServiceBinder)service).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		activity.updatePlayPauseButtons(activity.audioService.isPlaying());

		if ( activity.audioService.getState() == PlaybackState.Paused ) {
			activity.progressHelper.start();
		}

		if ( activity.playlist != null
			&& activity.audioService != null ) {
			Playlist audios =
				activity.audioService.getPlaylist();

			// A null or empty service playlist gets the activity's list and autoplay; a different
			// non-empty one falls through both branches and nothing is swapped.
			if ( audios == null
				|| audios.size() == 0 ) {
				activity.audioService.setPlaylist((Playlist) activity.playlist);
				activity.audioService.refresh();

				activity.audioService.setAutoPlay(
					Audio146415.getPlaybackMode());
			} else if ( activity.playlist.matches(
				(Playlist) audios ) ) {
				// Adopt the playlist the service already holds
				activity.playlist = audios;
				activity.audioService.refresh();

				activity.audioService.setAutoPlay(
					Audio146415.getPlaybackMode());
				Audio146415.getPlaybackMode();
				// Giving the adapter the service's instance keeps the list view, the activity and
				// the service on one shared playlist object.
				PlaylistAdapter adapter =
					(PlaylistAdapter)
					activity.getListAdapter();

				if ( adapter != null ) {
					adapter.setPlaylist((Playlist) audios);
				}
			}

			Audio146415.getPlaybackMode();

			// Inside the playlist check, so initialLoad stays true until a connection that has a
			// playlist has filled the list once.
			if ( activity.initialLoad ) {
				activity.populateList(activity.getListView());
				activity.initialLoad = false;
			}
		}

		// Indicators refresh on every connect, with or without a playlist.
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	@Override
	public void onServiceDisconnected( ComponentName className )
	{
		activity.serviceBound = false;
	}

}
