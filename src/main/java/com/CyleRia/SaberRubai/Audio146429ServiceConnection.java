/*
 * Casts the binder to reach AudioService and marks the screen bound, then brings the controls in
 * line with the service's state before it reconciles the playlists. The screen's list is handed
 * over only when the service has none or an empty one. When the two lists match, the screen adopts
 * the service's object. Lists with different tracks are both left alone.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Brings the screen in line with the audio service once bound: the controls, the blinking time of
 * a paused track, and one playlist for both (the service gets the screen's when it has none, and
 * the screen takes the service's when both hold the same tracks).
 */
final class Audio146429ServiceConnection implements ServiceConnection {
	final Audio146429 audio;

	Audio146429ServiceConnection(Audio146429 audin) {
		audio = audin;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		audio.serviceBound = true;
		audio.updateSeekBar();
		audio.updatePlayPauseButtons(audio.audioService.isPlaying());
		// Only Paused starts the blink; Playing, Preparing and Stopped leave the time steady.
		if (audio.audioService.getState() == PlaybackState.Paused) {
			audio.startTimeBlinking();
		}
		if (audio.playlist != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			// The service has nothing to play, so the screen's list becomes its list and refresh
			// copies the player's state into it.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				// setAutoPlay can only clear, so a false playOnBind cancels a resume pending from
				// a focus loss.
				audio.audioService.setAutoPlay(audio.playOnBind);
			} else if (audio.playlist.matches(servicePlaylist)) {
				// Both now share one object, so the current index and state seen by the adapter
				// are the service's.
				audio.playlist = servicePlaylist;
				audio.audioService.refresh();
				audio.audioService.setAutoPlay(audio.playOnBind);
				PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			// A fresh start waited for the service to play the list's first track.
			if (audio.needsListRefresh) {
				audio.refreshListAdapter(audio.getListView());
			}
		}
		audio.updateModeIcons();
	}

	/**
	 * The service reference stays; only the bound flag drops.
	 */
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceBound = false;
	}
}
