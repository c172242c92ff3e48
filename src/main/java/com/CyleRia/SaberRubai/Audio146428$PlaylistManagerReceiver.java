/*
 * Reacts to the playlist manager's results for one Audio146428. A loaded or expanded playlist
 * replaces the screen's playlist, takes on the stored shuffle and repeat settings, is handed to
 * the service when the service follows this screen, and is redrawn. A not-loaded result asks for
 * an expansion, and an expansion error hides the progress spinner. Loaded playlists are saved
 * straight back and the controls are rebound, while expanded ones rely on the save that the
 * expansion request already asked for.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146428$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio146428 activity;

	public Audio146428$PlaylistManagerReceiver(Audio146428 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Audio146428_PlaylistManager.PLAYLIST_LOADED_BCAST.equals(action)) {
			// Worked out before the playlist is swapped: true when the service has no playlist or
			// holds one matching the old playlist, meaning the service should follow the new one.
			boolean isPlaying = (activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches(activity.playlist)));
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			Playlist loaded = Audio146428_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the screen unchanged.
			if (loaded != null) {
				activity.playlist = loaded;
				// The stored shuffle and repeat settings win over the file's.
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlayOrder(playOrder);
				activity.adoptPlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateIndicators();
				// Writes the playlist back through the manager, so the adjusted modes are stored
				// with it.
				activity.savePlaylist();
				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.bindControls();
				// If the service is paused on this playlist, the blinking time is restarted after
				// bindControls.
				if (activity.audioService != null && activity.canSeek()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					activity.handlePaused();
				}
			}
		} else if (Audio146428_PlaylistManager.PLAYLIST_NOTLOADED_BCAST.equals(action)) {
			// With no stored playlist it is built from the resource arrays, which shows the
			// spinner until an expanded or error broadcast arrives.
			activity.expandPlaylist();
		} else if (Audio146428_PlaylistManager.PLAYLIST_EXPANDED_BCAST.equals(action)) {
			boolean isPlaying = (activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches(activity.playlist)));
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			Playlist expanded = Audio146428_PlaylistManager.getCurrentPlaylist();
			if (expanded != null) {
				activity.playlist = expanded;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlayOrder(playOrder);
				activity.adoptPlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateIndicators();
				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when no playlist was produced.
			activity.hideProgress();
		} else if (Audio146428_PlaylistManager.PLAYLIST_ERROR_BCAST.equals(action)) {
			String status = intent.getStringExtra(Audio146428_PlaylistManager.EXTRA_STATUS);
			// valueOf throws for a status name that isn't a PlaylistStatus; any other error status
			// leaves the spinner as it is.
			if (status != null && PlaylistStatus.valueOf(status) == PlaylistStatus.ERROR_EXPANDING) {
				activity.hideProgress();
			}
		}
	}
}
