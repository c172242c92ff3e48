/*
 * Applies results from Audio146388_PlaylistManager to the owning activity. A loaded or expanded
 * playlist is taken from the manager's static current-playlist slot, given the repeat and shuffle
 * modes stored in preferences, synced into the audio service and shown in the list. A failed load
 * triggers expandPlaylist, and an expand completion or expand error hides the refresh spinner. The
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Audio146388$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio146388 activity;

	/**
	 * Initialize a new instance of the <code>PlaylistManagerReceiver</code>
	 * and set the owning activity.
	 *
	 * @param activity The owning activity.
	 */
	public Audio146388$PlaylistManagerReceiver(Audio146388 activity) {
		super();
		this.activity = activity;
	}

	/**
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.SaberRubai.Audio146388.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced: true when the service exists and
			// either has no playlist or holds one matching the old playlist. Only then is the new
			// playlist pushed to the service below.
			boolean playing = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().matches(activity.playlist)));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio146388_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playMode);

				activity.syncServicePlaylist(activity.playlist);

				ListView listView = activity.getListView();
				activity.refreshList(listView);

				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// Only this branch saves and updates the seek bar; the request that leads to
				// PLAYLIST_EXPANDED is sent by expandPlaylist with SAVE_AFTER_EXPANDING set to
				// true.
				activity.savePlaylist();

				if (playing) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateSeekBar();

				if (activity.audioService != null) {
					boolean playingPlaylist = activity.isPlayingPlaylist();
					if (playingPlaylist) {
						PlaybackState state = activity.audioService.getState();
						// A paused track of this playlist restarts the progress controller,
						// matching what the Paused state broadcast does.
						if (state == PlaybackState.Paused) {
							if (activity.progressController != null) {
								activity.progressController.start();
							}
						}
					}
				}
			}
		}
		else if ("com.CyleRia.SaberRubai.Audio146388.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		}
		else if ("com.CyleRia.SaberRubai.Audio146388.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playing = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().matches(activity.playlist)));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio146388_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playMode);

				activity.syncServicePlaylist(activity.playlist);

				ListView listView = activity.getListView();
				activity.refreshList(listView);

				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (playing) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// The spinner is hidden even when the manager had no playlist to hand over.
			activity.hideProgress();
		}
		else if ((!"com.CyleRia.SaberRubai.Audio146388.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) && ("com.CyleRia.SaberRubai.Audio146388.PlaylistManager.broadcast.ERROR".equals(action))) {
			String playlistStatus = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
			if (playlistStatus != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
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
