/*
 * Adopts the playlist manager's current playlist into the activity whenever the manager reports a
 * loaded or expanded playlist. Before adopting it, the receiver applies the user's saved repeat
 * and shuffle modes. It then syncs the service's playlist, refreshes the list and indicators, and
 * hands the playlist to the service only when the service has no playlist or already plays this
 * one. A failed load starts an expansion, whose result returns here as an expanded broadcast. Both
 * the expanded broadcast and an expansion error hide the refresh progress.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Handles broadcasts from the playlist manager. */
public class Audio146398$PlaylistManagerReceiver extends BroadcastReceiver {
	/** The user interface for the current activity. */
	final Audio146398 activity;

	/**
	 * Creates the receiver.
	 */
	public Audio146398$PlaylistManagerReceiver(Audio146398 s) {
		activity = s;
	} // PlaylistManagerReceiver

	/**
	 * Handles messages from Playlist Manager.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean restartPlayer = true;
		final String action = intent.getAction();
		if ("com.CyleRia.SaberRubai.Audio146398.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Restart the player only if it plays no playlist or this one.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				// Reached when the service is unbound, or when it holds a non-null playlist that
				// does not match. Because && binds tighter than ||, a service with no playlist
				// still lets the player restart.
				restartPlayer = false;
			}
			// The modes are read from preferences before the swap, so the manager's playlist takes
			// the user's current repeat and shuffle settings rather than the ones it was stored
			// with.
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder shuffle = activity.getPlaylistMode();
			Playlist updatePlaylist = Audio146398_PlaylistManager.getCurrentPlaylist();
			// When the manager has no current playlist, nothing in the activity changes.
			if (updatePlaylist != null) {
				activity.playlist = updatePlaylist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlayOrder(shuffle);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateIndicators();
				// Only the loaded branch saves here; the expand request built by expandPlaylist
				// already carries SAVE_AFTER_EXPANDING.
				activity.savePlaylist();
				if (restartPlayer) {
					// restartPlayer can only still be true when audioService was non-null in the
					// check above.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// A paused service that plays this playlist gets the paused-time pulse started
				// again after the list refresh.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					activity.startProgressPulse();
				}
			}
		} else if ("com.CyleRia.SaberRubai.Audio146398.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A playlist that could not be loaded is rebuilt by expansion, and that rebuild shows
			// the refresh progress until PLAYLIST_EXPANDED or ERROR arrives.
			activity.expandPlaylist();
		} else if ("com.CyleRia.SaberRubai.Audio146398.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Restart the player only if it plays no playlist or this one.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				restartPlayer = false;
			}
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder shuffle = activity.getPlaylistMode();
			Playlist updatePlaylist = Audio146398_PlaylistManager.getCurrentPlaylist();
			if (updatePlaylist != null) {
				activity.playlist = updatePlaylist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlayOrder(shuffle);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateIndicators();
				if (restartPlayer) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// This runs even when no playlist was adopted, so every expanded broadcast takes the
			// spinner down.
			activity.hideRefreshProgress();
		} else if (!"com.CyleRia.SaberRubai.Audio146398.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.CyleRia.SaberRubai.Audio146398.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// valueOf throws for a status name outside PlaylistStatus. Only ERROR_EXPANDING
				// has an effect here.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status) {
					case ERROR_EXPANDING: {
						activity.hideRefreshProgress();
						break;
					}
					default: {
						break;
					}
				}
			}
		}
	} // onReceive
}
