/*
 * Links Audio146402 to AudioService. A connect syncs the seek bar, play buttons and blinking from
 * the live service state. It then reconciles the playlist, redraws the list once if needsSync is
 * set, and updates the indicators last. A disconnect clears serviceBound and keeps the service
 * reference.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio146402ServiceConnection implements ServiceConnection {
	private final Audio146402 activity;

	Audio146402ServiceConnection(Audio146402 activity) {
		this.activity = activity;
	}

	/**
	 * Keeps the bound AudioService and brings the controls up to date. The service gets this
	 * screen's playlist when it holds none; when it holds the same playlist, the screen and its
	 * adapter take the service's copy, so both share one object.
	 */
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		activity.updatePlayButtons(activity.audioService.isPlaying());
		// Only the Paused state starts blinking here. Playing or stopped leaves the blinking as
		// the screen had it.
		if (activity.audioService.getState() == PlaybackState.Paused) {
			activity.startBlinking();
		}
		if (activity.playlist != null && activity.audioService != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			// A zero-size service playlist counts as no playlist and is replaced by the screen's.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				// Audio146402.playMode is passed as the auto-play setting in both branches.
				activity.audioService.setAutoPlay(Audio146402.playMode);
			} else if (activity.playlist.matches(servicePlaylist)) {
				activity.playlist = servicePlaylist;
				activity.audioService.refresh();
				activity.audioService.setAutoPlay(Audio146402.playMode);
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			// After a fresh start the list is drawn once more now that the service is known; this
			// may start the first track.
			if (activity.needsSync) {
				activity.refreshList(activity.getListView());
				// Cleared after the redraw so later reconnects skip it.
				activity.needsSync = false;
			}
		}
		activity.updateIndicators();
	}

	/**
	 * Only the flag drops; audioService keeps its last value.
	 */
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}
}
