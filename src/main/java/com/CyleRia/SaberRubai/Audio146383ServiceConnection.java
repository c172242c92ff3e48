/*
 * Connects an Audio146383 activity to the audio service and syncs the screen with it. On connect
 * it stores the service, refreshes the seek bar and buttons, and blinks when playback is paused.
 * It then gives an empty service playlist the activity's list, or adopts the service list when the
 * two match. A first-load list refresh runs once before the mode indicators are updated.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio146383ServiceConnection implements ServiceConnection {
	private final Audio146383 audio;

	Audio146383ServiceConnection(Audio146383 audio) {
		this.audio = audio;
	}

	public final void onServiceConnected(ComponentName className,
			IBinder service) {

		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		audio.serviceBound = true;

		audio.updateSeekBar();
		audio.updatePlayPauseButtons(audio.audioService.isPlaying());

		if (audio.audioService.getState() == PlaybackState.Paused) {
			audio.startBlinking();
		}

		if (audio.playlist != null && audio.audioService != null) {
			Playlist pl = audio.audioService.getPlaylist();

			// An empty or null service playlist is filled from the activity's list, with autoplay
			// set from the saved mode.
			if (pl == null || pl.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService.setAutoPlay(Audio146383
						.getSavedMode());
			} else {
				if (audio.playlist.matches(pl)) {
					audio.playlist = pl;
					audio.audioService.refresh();
					audio.audioService.setAutoPlay(Audio146383
							.getSavedMode());

					Audio146383.getSavedMode();

					PlaylistAdapter pla = (PlaylistAdapter) audio
							.getListAdapter();

					if (pla != null) {
						pla.setPlaylist(pl);
					}
				}
			}

			Audio146383.getSavedMode();

			// firstLoad is cleared after the refresh, so later reconnects do not rebuild the list.
			if (audio.firstLoad) {
				audio.refreshList(audio.getListView());
				audio.firstLoad = false;
			}
		}

		audio.updateModeIndicators();
	}

	public final void onServiceDisconnected(ComponentName arg0) {
		// Only serviceBound is cleared, so audioService keeps its last reference.
		audio.serviceBound = false;
	}
}
