/*
 * Applies playlists from Audio146406_PlaylistManager to Audio146406. A loaded or expanded playlist
 * replaces the screen's, keeps its repeat and order, and goes to the service when the service held
 * none or the same one. A failed load triggers an expansion, and an expansion or its error ends
 * the progress display.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the playlist that Audio146406_PlaylistManager loaded or expanded.
 */
public class Audio146406$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio146406 activity;

	public Audio146406$PlaylistManagerReceiver(Audio146406 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.SaberRubai.Audio146406.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before the swap: true when a service exists and holds no playlist or one
			// matching the old screen playlist. False when there is no service.
			boolean isPlaying = (activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches(activity.playlist)));
			// Read before the swap so the new playlist carries over the screen's current repeat
			// and order.
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			Playlist loaded = Audio146406_PlaylistManager.getCurrentPlaylist();
			if (loaded != null) {
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlayOrder(playOrder);
				activity.adoptPlaylist(activity.playlist);
				activity.restoreTrackPosition();
				activity.updateServiceInfo();
				// Only a loaded playlist is saved; the expanded branch skips this.
				activity.savePlaylist();
				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.refreshPlaybackUi();
				// A paused service on this playlist gets its blinking time back after the refresh.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					activity.startBlinking();
				}
			}
		} else if ("com.CyleRia.SaberRubai.Audio146406.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.CyleRia.SaberRubai.Audio146406.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlaying = (activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches(activity.playlist)));
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			Playlist expanded = Audio146406_PlaylistManager.getCurrentPlaylist();
			if (expanded != null) {
				activity.playlist = expanded;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlayOrder(playOrder);
				activity.adoptPlaylist(activity.playlist);
				activity.restoreTrackPosition();
				activity.updateServiceInfo();
				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs even when no expanded playlist came back, so the progress display ends either
			// way.
			activity.hideProgress();
		} else if (!"com.CyleRia.SaberRubai.Audio146406.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.CyleRia.SaberRubai.Audio146406.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws for a name that is not a PlaylistStatus. Of the known statuses,
				// only ERROR_EXPANDING hides progress.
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
