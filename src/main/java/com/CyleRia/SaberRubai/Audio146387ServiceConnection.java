/*
 * Binds an Audio146387 screen to the audio service. On connect it stores the service, syncs the
 * seek bar, the play/pause buttons and blinking, then reconciles the screen's playlist with the
 * service's. On disconnect it only clears the connected flag.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio146387ServiceConnection implements ServiceConnection {
	private final Audio146387 audio;

	Audio146387ServiceConnection(Audio146387 audio) {
		this.audio = audio;
	}

	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must be a ServiceBinder; any other binder type throws ClassCastException
		// here.
		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		audio.mServiceConnected = true;

		audio.updateSeekBar();
		audio.updatePlayPauseButtons(audio.audioService.isPlaying());

		// updatePlayPauseButtons only reflects isPlaying, so a paused state is shown separately by
		// blinking.
		if (audio.audioService.getState() == PlaybackState.Paused) {
			audio.startBlinking();
		}

		if (audio.playlist != null) {
			Playlist pl = audio.audioService.getPlaylist();

			// An idle service takes this screen's playlist; a service playing this playlist keeps
			// its copy, which the screen then shows.
			if (pl == null || pl.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService.setAutoPlay(Audio146387.getSavedMode());
			} else if (audio.playlist.matches(pl)) {
				audio.playlist = pl;
				audio.audioService.refresh();
				audio.audioService.setAutoPlay(Audio146387.getSavedMode());
				PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(pl);
				}
			}

			// The deferred scroll runs only once a playlist exists, and the flag is cleared so
			// later reconnects skip it.
			if (audio.pendingInitialScroll) {
				audio.updateListAdapter(audio.getListView());
				audio.pendingInitialScroll = false;
			}
		}

		audio.updateIndicators();
	}

	public final void onServiceDisconnected(ComponentName name) {
		// audioService is not cleared here; only the flag changes.
		audio.mServiceConnected = false;
	}
}
