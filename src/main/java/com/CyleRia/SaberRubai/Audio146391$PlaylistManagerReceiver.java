/*
 * Handles the playlist manager service's broadcasts for the activity. A loaded or expanded
 * playlist takes the repeat and play-order settings stored in preferences, is synced into
 * AudioService, shown in the list, and has its mode indicators redrawn. A failed load falls back
 * to expanding the playlist from the track resources. The expansion result and the expansion error
 * both hide the refresh spinner.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146391$PlaylistManagerReceiver
	extends BroadcastReceiver
{

	final Audio146391 audio;

	public Audio146391$PlaylistManagerReceiver(Audio146391 audio)
	{
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		boolean updateService = true;
		String action = intent.getAction();
		if ("com.CyleRia.SaberRubai.Audio146391.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Only hand the new playlist to the service if it is idle or already playing this playlist.
			if (audio.audioService == null || audio.audioService.getPlaylist() != null
					&& !audio.audioService.getPlaylist().matches(audio.playlist)) {
				updateService = false;
			}
			// Modes are read from the activity's preferences and override whatever the manager's
			// playlist carried.
			RepeatMode repeatMode = audio.getRepeatMode();
			PlayOrder playOrder = audio.getPlaylistMode();
			Playlist playlist = Audio146391_PlaylistManager.getPlaylist();
			if (playlist != null) {
				audio.playlist = playlist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlayOrder(playOrder);
				Audio146391.syncServicePlaylist(audio, audio.playlist);
				Audio146391.showPlaylist(audio, audio.getListView());
				Audio146391.updateModeIndicators(audio);
				// Only a loaded playlist is saved back here. An expanded one is saved by the
				// manager, because expandPlaylist asks for SAVE_AFTER_EXPANDING.
				audio.savePlaylist();
				// updateService stays true only when a service is bound, so the dereference below
				// always has a service. syncServicePlaylist has already handed the list over, and
				// this repeats it.
				if (updateService) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refresh();
				}
				Audio146391.logsPlayerUpdates();
				audio.updatePlayerUi();
				Audio146391.logsPositionChanges();
				// If the service is paused on this playlist, the blinking time display is
				// restarted.
				if (audio.audioService != null && audio.isPlayingPlaylist()
						&& audio.audioService.getState() == PlaybackState.Paused) {
					Audio146391.startBlinking(audio);
				}
				Audio146391.logsCacheChanges();
			}
		} else if ("com.CyleRia.SaberRubai.Audio146391.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A saved file that could not be loaded leads to rebuilding the list from the track
			// resources.
			audio.expandPlaylist();
		} else if ("com.CyleRia.SaberRubai.Audio146391.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (audio.audioService == null || audio.audioService.getPlaylist() != null
					&& !audio.audioService.getPlaylist().matches(audio.playlist)) {
				updateService = false;
			}
			RepeatMode repeatMode = audio.getRepeatMode();
			PlayOrder playOrder = audio.getPlaylistMode();
			Playlist playlist = Audio146391_PlaylistManager.getPlaylist();
			if (playlist != null) {
				audio.playlist = playlist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlayOrder(playOrder);
				Audio146391.syncServicePlaylist(audio, audio.playlist);
				Audio146391.showPlaylist(audio, audio.getListView());
				Audio146391.updateModeIndicators(audio);
				if (updateService) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refresh();
				}
				Audio146391.logsCacheChanges();
			}
			// The spinner is hidden even when the manager returned no playlist.
			audio.hideProgressIndicator();
		} else if (!"com.CyleRia.SaberRubai.Audio146391.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.CyleRia.SaberRubai.Audio146391.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
			if (status != null) {
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					audio.hideProgressIndicator();
					break;
				default:
					break;
				}
			}
		}
	}
}
