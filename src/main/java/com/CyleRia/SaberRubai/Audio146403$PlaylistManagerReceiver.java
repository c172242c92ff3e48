/*
 * Handles result broadcasts from Audio146403_PlaylistManager. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED install the manager's current playlist as the activity's, reapply the saved
 * repeat and shuffle modes, hand it to the service and refresh the list. PLAYLIST_NOT_LOADED falls
 * back to expanding from resources. An ERROR carrying ERROR_EXPANDING stops the spinner, and
 * PLAYLIST_SAVED leads to no change.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146403$PlaylistManagerReceiver
extends BroadcastReceiver
{
	final Audio146403 activity;
	
	public Audio146403$PlaylistManagerReceiver(Audio146403 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Stays true only while a service is bound and it holds no playlist or one that matches
		// the activity's. When it is false, the service is not given the new list directly.
		boolean playlists = true;

		String action = intent.getAction();
		if ("com.CyleRia.SaberRubai.Audio146403.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			if ((activity.audioService == null) ||
					((activity.audioService.getPlaylist() != null) &&
					!activity.audioService.getPlaylist().matches(activity.playlist)))
			{
				playlists = false;
			}
			// The modes come from preferences before the swap, so the user's choice overrides
			// whatever modes the loaded list carries.
			RepeatMode mode = activity.getRepeatMode();
			PlayOrder order = activity.getPlaylistMode();
			Playlist currentPlaylist = Audio146403_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null)
			{
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlayOrder(order);
				
				// activity.playlist already points to the new list here, so syncServicePlaylist
				// sees the activity's list and the new one as the same object.
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateIndicators();
				
				// A loaded list is saved again through the manager, while the expanded branch
				// below does not save because expandPlaylist asks for saving after expanding.
				activity.savePlaylist();
				
				if (playlists)
				{
					// The flag is true only when audioService is non-null, so this call cannot hit
					// a null service.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				
				if ((activity.audioService != null) &&
						activity.isPlayingThisPlaylist() &&
						(activity.audioService.getState() == PlaybackState.Paused))
				{
					// Blinking is resumed for a paused track, since updateSeekBar does not start
					// it.
					activity.startBlinking();
				}
			}
		}
		else if ("com.CyleRia.SaberRubai.Audio146403.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			activity.expandPlaylist();
		}
		else if ("com.CyleRia.SaberRubai.Audio146403.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			if ((activity.audioService == null) ||
					((activity.audioService.getPlaylist() != null) &&
					!activity.audioService.getPlaylist().matches(activity.playlist)))
			{
				playlists = false;
			}
			RepeatMode mode = activity.getRepeatMode();
			PlayOrder order = activity.getPlaylistMode();
			Playlist currentPlaylist = Audio146403_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null)
			{
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlayOrder(order);
				
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateIndicators();
				
				if (playlists)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when the manager had no current playlist to install.
			activity.hideProgressSpinner();
		}
		else if (!"com.CyleRia.SaberRubai.Audio146403.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.CyleRia.SaberRubai.Audio146403.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusStr = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
			if (statusStr != null)
			{
				PlaylistStatus status;
				try
				{
					// An unknown status name makes valueOf throw, and the broadcast is then
					// ignored.
					status = PlaylistStatus.valueOf(statusStr);
				}
				catch (IllegalArgumentException e)
				{
					return;
				}
				switch (status)
				{
					case ERROR_EXPANDING:
						activity.hideProgressSpinner();
						break;
					default:
						break;
				}
			}
		}
	}
}
