/*
 * Reacts to the playlist manager's broadcasts. A loaded or expanded list replaces the activity's
 * list, takes the saved repeat and shuffle modes, and is handed to the service and the list view.
 * A not-loaded result starts expansion from the resource arrays. An expansion result or an
 * ERROR_EXPANDING status hides the refresh spinner.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146429$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio146429 activity;

	public Audio146429$PlaylistManagerReceiver(Audio146429 theActivity)
	{
		super();

		activity = theActivity;
	}

	@Override
	public void onReceive(Context arg0, Intent arg1)
	{     	
		String action = arg1.getAction();
		
		if ("com.CyleRia.SaberRubai.Audio146429.PlaylistManager.broadcast.PLAYLIST_LOADED"
			.equals(action))
		{
			// Hand the new list to the service only if the service is
			// playing the activity's list or no list.
			boolean doService =
				!(activity.audioService == null
				|| activity.audioService.getPlaylist() != null
				&& !activity.audioService.getPlaylist().matches(activity.playlist));

			// Read from the preferences so the new list takes the modes currently saved there.
			RepeatMode repMode = activity.getRepeatMode();
			PlayOrder mode = activity.getShuffleMode();

			Playlist newList =
				Audio146429_PlaylistManager.getCurrentPlaylist();

			if (newList != null)
			{
				activity.playlist = newList;

				activity.playlist.setRepeatMode(repMode);
				activity.playlist.setPlayOrder(mode);

				activity.syncServicePlaylist(activity.playlist);

				activity.refreshListAdapter(activity.getListView());

				activity.updateModeIcons();

				// Only the load path saves the list back and updates the seek bar; the expand path
				// requests saving through its EXPAND intent instead.
				activity.savePlaylist();

				if (doService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateSeekBar();

				// A paused service gets its current time blinking again after the refresh.
				if (activity.audioService != null && activity.isPlayingPlaylist()
					&& activity.audioService.getState() == PlaybackState.Paused)
				{
					activity.startTimeBlinking();
				}
			}
		}
		else if ("com.CyleRia.SaberRubai.Audio146429.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
			.equals(action))
		{
			// No saved list could be used, so the list is rebuilt from the resource arrays.
			activity.expandPlaylist();
		}
		else if ("com.CyleRia.SaberRubai.Audio146429.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
			.equals(action))
		{
			boolean doService =
				!(activity.audioService == null
				|| activity.audioService.getPlaylist() != null
				&& !activity.audioService.getPlaylist().matches(activity.playlist));

			RepeatMode repMode = activity.getRepeatMode();
			PlayOrder mode = activity.getShuffleMode();

			Playlist newList =
				Audio146429_PlaylistManager.getCurrentPlaylist();

			if (newList != null)
			{
				activity.playlist = newList;

				activity.playlist.setRepeatMode(repMode);
				activity.playlist.setPlayOrder(mode);

				activity.syncServicePlaylist(activity.playlist);

				activity.refreshListAdapter(activity.getListView());

				activity.updateModeIcons();

				if (doService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// Hidden whether or not a list was produced, so an empty result does not leave the
			// spinner running.
			activity.hideRefreshSpinner();
		}
		else if ("com.CyleRia.SaberRubai.Audio146429.PlaylistManager.broadcast.PLAYLIST_SAVED"
			.equals(action))
		{
			// Nothing to update.
		}
		else if ("com.CyleRia.SaberRubai.Audio146429.PlaylistManager.broadcast.ERROR"
			.equals(action))
		{
			String status =
				arg1.getStringExtra(
					"com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
			if (status != null)
			{
				// The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING
				// changes the screen.
				PlaylistStatus listStatus =
					PlaylistStatus.valueOf(status);

				switch (listStatus)
				{
				case ERROR_EXPANDING:
					activity.hideRefreshSpinner();
					break;
				default:
					break;
				}
			}
		}
	}
}
