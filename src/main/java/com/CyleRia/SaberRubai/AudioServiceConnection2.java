/*
 * Runs when the playback screen binds to AudioService. It stores the service on the activity, then
 * brings the seek bar, the play state and the paused blink in line with the service. Next it
 * settles which playlist both sides use, and it always ends by refreshing the indicators.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
	private final Audio146395 activity;

	AudioServiceConnection2(Audio146395 activity) {
		this.activity = activity;
	}

	/**
	 * Keeps the bound AudioService, brings the controls up to date, and agrees with the service on
	 * one playlist: the service takes this screen's playlist when it holds none, and this screen
	 * takes the service's copy when both are the same playlist.
	 */
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder wrapping an AudioService; any other binder fails the
		// cast with ClassCastException.
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceConnected = true;
		activity.refreshSeekBar();
		Audio146395.setPlaying(activity, activity.audioService.isPlaying());
		// The blink starts only in the Paused state; a playing or stopped service leaves the time
		// display steady.
		if (activity.audioService.getState() == PlaybackState.Paused) {
			Audio146395.startTimeBlink(activity);
		}
		// Without a playlist on the screen, the service's playlist is left untouched and the
		// first-load redraw is skipped.
		if (activity.playlist != null && activity.audioService != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			// An empty service playlist counts as none, so the screen's playlist replaces it; a
			// different non-empty playlist leaves both sides as they are.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				// In both branches auto-play is set after refresh, from
				// Audio146395.isLoggingEnabled().
				activity.audioService.setAutoPlay(Audio146395.isLoggingEnabled());
			} else if (activity.playlist.matches(servicePlaylist)) {
				// From here on the list, the adapter and the service share one playlist object.
				activity.playlist = servicePlaylist;
				activity.audioService.refresh();
				activity.audioService.setAutoPlay(Audio146395.isLoggingEnabled());
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			// On a fresh start the list is drawn again now that the service is known, which may
			// start the first track.
			if (activity.firstLoad) {
				Audio146395.showList(activity, activity.getListView());
			}
		}
		// Runs on every connect, whether or not a playlist was settled.
		Audio146395.updateIndicators(activity);
	}

	/**
	 * audioService keeps its last value; only the flag drops.
	 */
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceConnected = false;
	}
}
