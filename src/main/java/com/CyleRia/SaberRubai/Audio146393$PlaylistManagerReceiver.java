/*
 * Reacts to the playlist manager service's results for the activity. Both the loaded and expanded
 * results adopt the manager's current playlist and reapply the repeat mode and play order stored
 * in preferences. They then hand the playlist to the audio service and rebind the list. The loaded
 * result also saves the playlist and resumes the progress display, while a not-loaded result
 * starts an expansion whose outcome arrives here as the expanded result or an error.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146393$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio146393 activity;

	public Audio146393$PlaylistManagerReceiver(Audio146393 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String actionName = intent.getAction();

		if ("com.CyleRia.SaberRubai.Audio146393.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(actionName)) {
			// Computed before activity.playlist is replaced, so it compares the service's playlist
			// with the old one. It is true when the service holds no playlist, and false when the
			// service is unbound.
			boolean samePlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			// Modes are read from preferences, so the incoming playlist takes the user's stored
			// settings rather than its own.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio146393_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);

				activity.syncServicePlaylist(activity.playlist);

				activity.restoreListState(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				activity.savePlaylist();

				if (samePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateSeekBar();

				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.progressController != null) {
						activity.progressController.start();
					}
				}
			}
		} else if ("com.CyleRia.SaberRubai.Audio146393.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(actionName)) {
			// With no usable saved playlist, expandPlaylist rebuilds it from the resource arrays
			// and shows the spinner; the result comes back here as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if ("com.CyleRia.SaberRubai.Audio146393.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(actionName)) {
			boolean samePlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio146393_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				
				activity.syncServicePlaylist(activity.playlist);

				activity.restoreListState(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (samePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			
			// Runs even when the manager has no playlist, so the spinner never outlives the
			// expansion.
			activity.hideProgressAction();
		} else if ("com.CyleRia.SaberRubai.Audio146393.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(actionName)) {
			// Nothing to do once the playlist is saved.
		} else if ("com.CyleRia.SaberRubai.Audio146393.PlaylistManager.broadcast.ERROR".equals(actionName)) {
			String status = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");

			if (status != null) {
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

				switch (playlistStatus) {
					// Only an expansion failure clears the spinner; other statuses are left alone.
					case ERROR_EXPANDING:
						activity.hideProgressAction();
						break;
					default:
						break;
				}
			}
		}
	}
}
