/*
 * Takes the playlist manager's broadcasts and brings the activity in line with them. After a load
 * or an expansion it adopts the manager's current playlist, forces the repeat and shuffle settings
 * stored by the activity onto it, gives it to the service and redraws the list and indicators. A
 * failed load falls back to expanding the playlist. The expansion result and an expansion error
 * both end by removing the refresh progress indicator.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146383$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio146383 activity;

	public Audio146383$PlaylistManagerReceiver(Audio146383 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Computed before activity.playlist is replaced, so it tells whether the service had no
		// playlist or was playing the list the activity held before this broadcast.
		boolean bResume = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));
		if ("com.CyleRia.SaberRubai.Audio146383.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The stored modes are read before the swap because the manager's list carries its own
			// order and repeat settings, which are overwritten here.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();

			Playlist list = Audio146383_PlaylistManager.getCurrentPlaylist();
			if (list != null) {
				activity.playlist = list;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());

				activity.updateModeIndicators();

				// Only the load path saves here; after expansion the save is asked for through the
				// SAVE_AFTER_EXPANDING extra that expandPlaylist sends.
				activity.savePlaylist();

				if (bResume) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateSeekBar();

				// A loaded list resets the screen, so the paused blink is restarted when the
				// service is paused on this playlist.
				if (activity.audioService != null && activity.isPlayingHere()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					activity.startBlinking();
				}
			}
		} else if ("com.CyleRia.SaberRubai.Audio146383.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A missing or stale saved list leads to a fresh expansion, which shows progress until
			// PLAYLIST_EXPANDED or an ERROR broadcast arrives.
			activity.expandPlaylist();
		} else if ("com.CyleRia.SaberRubai.Audio146383.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();

			Playlist list = Audio146383_PlaylistManager.getCurrentPlaylist();
			if (list != null) {
				activity.playlist = list;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());

				activity.updateModeIndicators();

				if (bResume) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Progress is hidden even when the manager has no current list, so the spinner cannot
			// stay up after an expansion ends.
			activity.hideProgress();
		} else if ("com.CyleRia.SaberRubai.Audio146383.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Playlist saved
		} else if ("com.CyleRia.SaberRubai.Audio146383.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent
					.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws on a status string that is not a PlaylistStatus name; only
				// ERROR_EXPANDING changes the screen.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
