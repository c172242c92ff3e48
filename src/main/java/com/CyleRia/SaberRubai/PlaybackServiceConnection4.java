/*
 * Binds Audio146406 to the audio service. On connect it stores the service, refreshes the playback
 * UI and play/pause buttons, blinks when paused, and reconciles the activity's playlist with the
 * service's. If the service has no playlist, it takes the activity's one and auto-plays the stored
 * track number. If the two playlists match, the activity adopts the service's instance and the
 * list adapter is switched to it. A pending initial load then restores the track position and
 * finishes loading. Disconnect clears the connected flag and nothing else.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection4 implements ServiceConnection
{
	final Audio146406	activity;

	PlaybackServiceConnection4(Audio146406 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// The binder must be a ServiceBinder whose service is an AudioService; any other type
		// throws ClassCastException here.
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceConnected = true;
		activity.refreshPlaybackUi();

		activity.updatePlayPauseButtons(activity.audioService.isPlaying());

		if (activity.audioService.getState() == PlaybackState.Paused)
		{
			activity.startBlinking();
		}

		if ((activity.playlist != null) && (activity.audioService != null))
		{
			Playlist serviceList = activity.audioService.getPlaylist();

			// A null playlist and a zero-size playlist are both treated as unset. A non-empty
			// playlist that does not match is left untouched, with no auto-play.
			if ((serviceList == null) || (serviceList.size() == 0))
			{
				// This appears to be the first time any playlist has been set.

				activity.audioService.setPlaylist(activity.playlist);

				activity.audioService.refresh();

				activity.audioService.setAutoPlay(Audio146406.getTrackNumber());
			}
			else if (activity.playlist.matches(serviceList))
			{
				// Sharing the service's Playlist object keeps the activity, adapter and service
				// working on one instance.
				activity.playlist = serviceList;

				activity.audioService.refresh();

				activity.audioService.setAutoPlay(Audio146406.getTrackNumber());

				Audio146406.getTrackNumber();
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();

				if (adapter != null)
				{
					adapter.setPlaylist(serviceList);
				}
			}

			Audio146406.getTrackNumber();

			if (activity.initialLoadPending)
			{
				activity.restoreTrackPosition();
				activity.finishInitialLoad();
			}
		}

		activity.updateServiceInfo();
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		activity.serviceConnected = false;
	}
}
