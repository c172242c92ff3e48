package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies the playlist manager's results to Audio146423. A loaded or expanded playlist replaces
 * the activity's playlist, taking the stored repeat and order, and is synced to the service and
 * shown. A failed load triggers expansion, and an expansion error hides the spinner. The saved
 * broadcast is matched but needs no action.
 */
public class PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio146423 activity;
	
	public PlaylistManagerReceiver(Audio146423 activity) {		
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.SaberRubai.Audio146423.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean resetTracks = true;
			// resetTracks stays true only when the service is bound and either has no playlist or
			// matches the activity's old playlist. It is checked before the replacement, because
			// afterwards activity.playlist is the loaded one.
			if (activity.audioService == null
					|| activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				resetTracks = false;
			}
			RepeatMode repeatMode = activity.loadRepeatMode();
			PlayOrder playOrder = activity.loadPlayOrder();
			Playlist loadedPlaylist = Audio146423_PlaylistManager
					.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.loadPlayOrder());
				activity.updateRepeatIndicator(activity.loadRepeatMode());
				// A loaded playlist is saved back right away; the expanded branch relies on the
				// manager's save-after-expanding flag instead.
				activity.savePlaylist();
				if (resetTracks) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.refreshSeekBar();
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.progressUpdater != null) {
						activity.progressUpdater.start();
					}
				}
			}
		} else if ("com.CyleRia.SaberRubai.Audio146423.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Nothing usable was loaded, so the playlist is built by expansion instead.
			activity.expandPlaylist();
		} else if ("com.CyleRia.SaberRubai.Audio146423.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean resetTracks = true;
			if (activity.audioService == null
					|| activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				resetTracks = false;
			}
			RepeatMode repeatMode = activity.loadRepeatMode();
			PlayOrder playOrder = activity.loadPlayOrder();
			Playlist loadedPlaylist = Audio146423_PlaylistManager
					.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.loadPlayOrder());
				activity.updateRepeatIndicator(activity.loadRepeatMode());
				if (resetTracks) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when no expanded playlist was available.
			activity.hideProgressIndicator();
		} else if ("com.CyleRia.SaberRubai.Audio146423.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("com.CyleRia.SaberRubai.Audio146423.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String status = intent
					.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
			if (status != null) {
				PlaylistStatus playlistStatus;
				try {
					// Unknown status names end handling silently.
					playlistStatus = PlaylistStatus.valueOf(status);
				} catch (IllegalArgumentException e) {
					return;
				}
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideProgressIndicator();
					break;
				default:
					break;
				}
			}
		}
	}

}
