/*
 * Applies playlist manager results to the activity. A loaded or expanded playlist replaces the
 * activity's playlist, takes the repeat and shuffle modes stored in preferences, goes to the audio
 * service through syncServicePlaylist and fills the list. A load that finds nothing starts an
 * expansion, and an expansion error only stops the refresh wheel. The receiver is registered in
 * onStart and removed in onStop.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This receives broadcasts from the playlist manager.
 */
public class Audio146405$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio146405 activity;

	public Audio146405$PlaylistManagerReceiver(Audio146405 p_Activity) {
		super();
		activity = p_Activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Whether the new list may be forced onto the service after syncing; it is decided against
		// the previous activity.playlist, before that field is replaced.
		boolean usePlaylistState = true;
		String action = intent.getAction();
		// Each of these messages comes from the audio list loader/saver service.
		if ("com.CyleRia.SaberRubai.Audio146405.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// && binds tighter than ||, so this is false with no service, or when the service
			// holds a playlist that doesn't match the old one. A service with no playlist keeps
			// the flag true.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist)) {
				usePlaylistState = false;
			}
			// Modes are read from preferences before the swap, so the stored settings override
			// whatever modes the loaded list carried.
			RepeatMode repeatOption = activity.getRepeatMode();
			PlayOrder shuffleOption = activity.getShuffleMode();
			Playlist currentPlaylist = Audio146405_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(repeatOption);
				activity.playlist.setPlayOrder(shuffleOption);
				Audio146405.syncServicePlaylist(activity, activity.playlist);
				Audio146405.showPlaylist(activity, activity.getListView());
				Audio146405.updateModeIndicators(activity);
				// Only the load path saves here; the expand path relies on the
				// SAVE_AFTER_EXPANDING extra that expandPlaylist sends.
				activity.savePlaylist();
				// syncServicePlaylist may return without handing the list over; when the service
				// was playing the old version of this playlist, this makes it take the new one
				// anyway.
				if (usePlaylistState) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio146405.playingStateFlag();
				activity.refreshPlaybackUi();
				Audio146405.positionFlag();
				// A paused service on this playlist restarts the time blinking, which a new
				// activity instance wouldn't otherwise show.
				if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
					Audio146405.startBlinking(activity);
				}
				Audio146405.cacheFlag();
			}
		} else if ("com.CyleRia.SaberRubai.Audio146405.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.CyleRia.SaberRubai.Audio146405.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist)) {
				usePlaylistState = false;
			}
			RepeatMode repeatOption = activity.getRepeatMode();
			PlayOrder shuffleOption = activity.getShuffleMode();
			Playlist currentPlaylist = Audio146405_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(repeatOption);
				activity.playlist.setPlayOrder(shuffleOption);
				Audio146405.syncServicePlaylist(activity, activity.playlist);
				Audio146405.showPlaylist(activity, activity.getListView());
				Audio146405.updateModeIndicators(activity);
				if (usePlaylistState) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio146405.cacheFlag();
			}
			// The wheel is hidden even when the manager has no current playlist.
			activity.hideRefreshProgress();
		} else if ("com.CyleRia.SaberRubai.Audio146405.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.CyleRia.SaberRubai.Audio146405.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws IllegalArgumentException for a status name that isn't a
				// PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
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
