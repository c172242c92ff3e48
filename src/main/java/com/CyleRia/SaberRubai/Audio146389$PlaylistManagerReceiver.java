/*
 * Handles the playlist manager service's broadcasts for the Audio146389 screen. A loaded or
 * expanded playlist is taken from the manager's static current playlist and given the repeat mode
 * and play order stored in preferences. It is then matched to what the audio service is playing
 * and bound to the list view. A failed load falls back to expanding the playlist from resources,
 * and an expansion that finishes or fails hides the refresh spinner that expandPlaylist showed.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146389$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio146389 activity;

	public Audio146389$PlaylistManagerReceiver(Audio146389 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.CyleRia.SaberRubai.Audio146389.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// needReset is true when the service has no playlist yet, or holds one that matches
			// the activity's previous playlist. For example, a service playing an unrelated list
			// gives false and keeps that list.
			boolean needReset = (activity.audioService != null && activity.audioService.getPlaylist() == null);
			if (activity.audioService != null && activity.audioService.getPlaylist() != null) {
				needReset = activity.audioService.getPlaylist().matches(activity.playlist);
			}
			// Modes come from preferences, so the user's last choice overrides whatever the stored
			// playlist carries.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playlistMode = activity.getPlaylistMode();
			final Playlist playlist = Audio146389_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				// Order: sync with the service, bind the rows, refresh the mode icons, then save
				// the adopted playlist back through the manager.
				Audio146389.syncServicePlaylist(activity, activity.playlist);
				Audio146389.bindListView(activity, activity.getListView());
				Audio146389.updateModeIcons(activity);
				activity.savePlaylist();
				if (needReset) {
					// audioService is non-null here, because needReset can only be true when it
					// is.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// A playlist that arrives while paused restarts the blinking time, as the Paused
				// broadcast would.
				if (activity.audioService != null && activity.isPlayingPlaylist()) {
					PlaybackState state = activity.audioService.getState();
					if (state == PlaybackState.Paused) {
						if (activity.progressIndicator != null) {
							activity.progressIndicator.start();
						}
					}
				}
			}
		} else if ("com.CyleRia.SaberRubai.Audio146389.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Nothing usable was loaded, so the manager is asked to build the playlist from the
			// track resource arrays.
			activity.expandPlaylist();
		} else if ("com.CyleRia.SaberRubai.Audio146389.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same adoption as PLAYLIST_LOADED but without savePlaylist, because expandPlaylist
			// already asks the manager to save after expanding.
			boolean needReset = (activity.audioService != null && activity.audioService.getPlaylist() == null);
			if (activity.audioService != null && activity.audioService.getPlaylist() != null) {
				needReset = activity.audioService.getPlaylist().matches(activity.playlist);
			}
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playlistMode = activity.getPlaylistMode();
			final Playlist playlist = Audio146389_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				Audio146389.syncServicePlaylist(activity, activity.playlist);
				Audio146389.bindListView(activity, activity.getListView());
				Audio146389.updateModeIcons(activity);
				if (needReset) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when no playlist came back.
			activity.hideRefreshProgress();
		} else if ("com.CyleRia.SaberRubai.Audio146389.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.CyleRia.SaberRubai.Audio146389.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusStr = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
			if (statusStr != null) {
				// valueOf throws IllegalArgumentException for a status name that is not a
				// PlaylistStatus constant.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				switch (status) {
				// Only an expansion failure ends the refresh spinner; other errors leave the
				// screen as it is.
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
