/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist replaces
 * the screen's list after the stored shuffle and repeat are applied to it. It is then handed to
 * the service, where appropriate, and the list and indicators are redrawn. A failed load triggers
 * an expansion, and an expansion error clears the spinner.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the playlist that Audio146397_PlaylistManager loaded or expanded into the screen.
 */
public class Audio146397$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio146397 activity;

	public Audio146397$PlaylistManagerReceiver(Audio146397 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.SaberRubai.Audio146397.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before the playlist field is replaced. It is true when a service
			// exists and either holds no playlist or holds one matching the old screen list, so
			// only such a service receives the new list.
			boolean isPlaying = (activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches(activity.playlist)));
			// The modes come from shared preferences and override whatever the manager's playlist
			// carried, so the user's current choices survive a reload.
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			Playlist playlist = Audio146397_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlayOrder(playOrder);
				// The field is assigned first, so adoptPlaylist sees the same object as both its
				// argument and the screen's playlist.
				activity.adoptPlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateIndicators();
				// The list is saved right after loading; savePlaylist hands this object back to
				// the manager and starts a SAVE.
				activity.savePlaylist();
				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// If the service is paused on this playlist, the current time starts blinking
				// again, as it would after a pause.
				if (activity.audioService != null && activity.isPlayingCurrentPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					activity.startBlinking();
				}
			}
		} else if ("com.CyleRia.SaberRubai.Audio146397.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When nothing could be loaded, the list is rebuilt from the track resources, which
			// later arrives as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if ("com.CyleRia.SaberRubai.Audio146397.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// This is the same check as for a load, taken before the swap and against the old
			// list.
			boolean isPlaying = (activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches(activity.playlist)));
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			Playlist newPlaylist = Audio146397_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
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
			// The spinner is hidden even when the manager returned no playlist.
			activity.hideProgress();
		} else if (!"com.CyleRia.SaberRubai.Audio146397.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.CyleRia.SaberRubai.Audio146397.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws if the status names no PlaylistStatus constant.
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
