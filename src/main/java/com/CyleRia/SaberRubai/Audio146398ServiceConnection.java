/*
 * Ties Audio146398 to AudioService. A connect stores the service and syncs the seek bar, buttons
 * and pulse from the service's state. It then reconciles playlists, draws the list once on the
 * first load and updates the indicators last.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio146398ServiceConnection implements ServiceConnection {
	private final Audio146398 activity;

	Audio146398ServiceConnection(Audio146398 activity) {
		this.activity = activity;
	}

	/**
	 * Keeps the bound audio service, brings the controls up to date and agrees with the service on
	 * one playlist: the service gets this screen's playlist when it holds none, and a matching one
	 * of its own is shared with the screen and its adapter.
	 */
	public final void onServiceConnected(ComponentName className, IBinder service) {
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;

		activity.updateSeekBar();
		activity.updatePlayPauseButtons(activity.audioService.isPlaying());
		if (activity.audioService.getState() == PlaybackState.Paused) {
			activity.startProgressPulse();
		}

		// Without a screen playlist there is nothing to reconcile, and initialLoad stays set for a
		// later connect.
		if (activity.playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			// A service playlist with zero tracks counts as none, so it is replaced by this
			// screen's playlist.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setAutoPlay(Audio146398.firstLaunch);
			} else if (activity.playlist.matches(servicePlaylist)) {
				activity.playlist = servicePlaylist;
				activity.audioService.refresh();
				activity.audioService.setAutoPlay(Audio146398.firstLaunch);
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			// The first track is played here when the playlist was ready before the service.
			if (activity.initialLoad) {
				activity.updateList(activity.getListView());
				// Cleared after the draw so a later reconnect does not redraw the list again.
				activity.initialLoad = false;
			}
		}

		activity.updateIndicators();
	}

	/**
	 * Clears the bound flag; the service reference stays as it was.
	 */
	public final void onServiceDisconnected(ComponentName className) {
		activity.serviceBound = false;
	}
}
