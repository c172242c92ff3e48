/*
 * Sets up the list activity once the audio service binds: stores the service, refreshes the seek
 * bar and play/pause buttons, then reconciles the two playlists. An empty service receives the
 * activity's playlist; a matching service playlist replaces the activity's copy and the adapter's.
 * The first connection that has a playlist also binds the list adapter, and the shuffle and repeat
 * indicators are refreshed last. Disconnecting only clears serviceBound and leaves audioService
 * set.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerListServiceConnection
implements ServiceConnection
{
	final Audio146416 activity;

	PlayerListServiceConnection(Audio146416 audio)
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
			activity.fadeHelper.start();
		}

		if ( activity.playlist != null
			&& activity.audioService != null ) {
			Playlist audios =
				activity.audioService.getPlaylist();

			// A null or empty service playlist gets the activity's list plus autoplay from
			// getPlaybackMode; a different non-empty playlist matches neither branch and both
			// lists stay as they are.
			if ( audios == null
				|| audios.size() == 0 ) {
				activity.audioService.setPlaylist((Playlist) activity.playlist);
				activity.audioService.refresh();

				activity.audioService.setAutoPlay(
					Audio146416.getPlaybackMode());
			} else if ( activity.playlist.matches(
				(Playlist) audios ) ) {
				// Adopt the playlist the service already holds
				activity.playlist = audios;
				activity.audioService.refresh();

				activity.audioService.setAutoPlay(
					Audio146416.getPlaybackMode());
				Audio146416.getPlaybackMode();
				// The adapter is pointed at the service's instance too, so the activity, service
				// and list all share one playlist object.
				PlaylistAdapter adapter =
					(PlaylistAdapter)
					activity.getListAdapter();

				if ( adapter != null ) {
					adapter.setPlaylist((Playlist) audios);
				}
			}

			Audio146416.getPlaybackMode();

			// This runs only when a playlist exists, so firstStart stays true until a connection
			// with a playlist binds the adapter once.
			if ( activity.firstStart ) {
				activity.bindListAdapter(activity.getListView());
				activity.firstStart = false;
			}
		}

		// Refreshed on every connect, even when no playlist was reconciled.
		activity.updateShuffleIndicator(activity.getShuffleMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	@Override
	public void onServiceDisconnected( ComponentName className )
	{
		activity.serviceBound = false;
	}

}
