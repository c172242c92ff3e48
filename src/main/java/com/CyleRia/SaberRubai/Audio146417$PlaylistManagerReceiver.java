/*
 * Installs playlists that the playlist manager service reports back into the owning Audio146417.
 * LOADED and EXPANDED both take Audio146417_PlaylistManager.getCurrentPlaylist(), reapply the
 * user's stored repeat and shuffle modes, hand it to the service through syncServicePlaylist and
 * redraw the list and indicators; LOADED also saves the playlist and restarts the progress
 * controller when paused. NOT_LOADED starts an expansion instead, whose EXPANDED broadcast later
 * arrives here. An ERROR broadcast with status ERROR_EXPANDING stops the refresh spinner.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146417$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio146417 activity;

	public Audio146417$PlaylistManagerReceiver(Audio146417 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.CyleRia.SaberRubai.Audio146417.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced: true when the service has no playlist
			// or one matching the old activity playlist, meaning the service was following this
			// activity's list.
			boolean isSamePlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));
			// The modes come from preferences, so the user's choice overrides whatever the
			// incoming playlist carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			Playlist currentPlaylist = Audio146417_PlaylistManager.getCurrentPlaylist();

			// A null current playlist leaves the activity's playlist and the list untouched.
			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// After a load the playlist is written back; savePlaylist makes it the manager's
				// current playlist again before sending SAVE.
				activity.savePlaylist();

				// syncServicePlaylist returns without handing over the playlist when the track
				// lists differ, so a service that followed the old list gets the new object here
				// regardless.
				if (isSamePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.refreshSeekBar();

				// Paused playback of our playlist restarts the progress controller, as the Paused
				// case of the playback receiver does.
				if (activity.audioService != null && activity.isPlayingOurPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.progressController != null) {
						activity.progressController.start();
					}
				}
			}
		} else {
			if ("com.CyleRia.SaberRubai.Audio146417.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No usable saved file: rebuild from the track resources; the resulting
				// PLAYLIST_EXPANDED comes back to this receiver.
				activity.expandPlaylist();
			} else {
				if ("com.CyleRia.SaberRubai.Audio146417.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
					boolean isSamePlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));
					RepeatMode repeatMode = activity.getRepeatMode();
					PlayOrder playlistMode = activity.getPlaylistMode();
					Playlist currentPlaylist = Audio146417_PlaylistManager.getCurrentPlaylist();

					if (currentPlaylist != null) {
						activity.playlist = currentPlaylist;
						activity.playlist.setRepeatMode(repeatMode);
						activity.playlist.setPlayOrder(playlistMode);
						activity.syncServicePlaylist(activity.playlist);
						activity.refreshList(activity.getListView());
						activity.updateShuffleIndicator(activity.getPlaylistMode());
						activity.updateRepeatIndicator(activity.getRepeatMode());

						if (isSamePlaylist) {
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.refresh();
						}
					}

					// The spinner that expandPlaylist started is hidden even when no playlist came
					// back.
					activity.hideProgress();
				} else {
					// PLAYLIST_SAVED needs no action; for ERROR, a missing status does nothing and
					// an unknown status name returns early.
					if (!"com.CyleRia.SaberRubai.Audio146417.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
							&& "com.CyleRia.SaberRubai.Audio146417.PlaylistManager.broadcast.ERROR".equals(action)) {
						String statusMessage = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");

						if (statusMessage != null) {
							PlaylistStatus status;

							try {
								status = PlaylistStatus.valueOf(statusMessage);
							} catch (IllegalArgumentException e) {
								return;
							}

							switch (status) {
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
		}
	}
}
