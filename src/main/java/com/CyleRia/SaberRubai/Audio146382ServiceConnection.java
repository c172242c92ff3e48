package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio146382ServiceConnection implements ServiceConnection {
	private final Audio146382 audio;

	Audio146382ServiceConnection(Audio146382 audio) {
		this.audio = audio;
	}

	/**
	 * Stores the bound service, refreshes the controls, and hands this activity's playlist to the
	 * service when the service has none.
	 */
	public final void onServiceConnected(ComponentName className,
			IBinder service) {

		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		audio.serviceConnected = true;

		audio.updateSeekBar();
		Audio146382.refreshControls();

		if (audio.audioService.getState() == PlaybackState.Paused) {
			Audio146382.restorePausedState(audio);
		}

		if (audio.playlist != null && audio.audioService != null) {
			Playlist pl = audio.audioService.getPlaylist();

			// A missing or empty service playlist is replaced; a non-empty one is adopted only
			// when it matches the local playlist.
			if (pl == null || pl.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.preparePlaylist();
				audio.audioService.setMode(Audio146382
						.getSavedMode());
			} else {
				if (audio.playlist.matches(pl)) {
					// Adopting the service's instance lets the activity and adapter share the same
					// playlist object.
					audio.playlist = pl;
					audio.audioService.preparePlaylist();
					audio.audioService.setMode(Audio146382
							.getSavedMode());

					Audio146382.getSavedMode();

					PlaylistAdapter pla = (PlaylistAdapter) audio
							.getListAdapter();

					if (pla != null) {
						pla.setPlaylist(pl);
					}
				}
			}

			Audio146382.getSavedMode();

			if (audio.pendingInitialScroll) {
				Audio146382.applyPendingScroll(audio);
				Audio146382.clearPendingScroll(audio);
			}
		}

		Audio146382.finishConnect(audio);
	}

	/**
	 * Only the flag is cleared; audioService keeps its last reference.
	 */
	public final void onServiceDisconnected(ComponentName arg0) {
		audio.serviceConnected = false;
	}
}
