package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, matches the activity's playlist with the service's and then applies any pending start.
 */
final class PlayerServiceConnection implements ServiceConnection {
	final Audio146388 audio;

	PlayerServiceConnection(final Audio146388 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(final ComponentName className,
			final IBinder service) {
		// The binder must be a ServiceBinder holding an AudioService, or this cast throws
		// ClassCastException.
		audio.audioService = (AudioService) ((ServiceBinder) service)
				.getService();
		audio.serviceConnected = true;

		audio.updateSeekBar();

		audio.updatePlayPauseButtons(audio.audioService.isPlaying());

		if (audio.audioService.getState() == PlaybackState.Paused) {
			audio.progressController.start();
		}

		if ((audio.playlist != null) && (audio.audioService != null)) {
			// compare the activity's playlist with the service's
			final Playlist replacement = audio.audioService.getPlaylist();

			// A missing or empty service playlist is given the activity's; otherwise the service's
			// replaces ours when it is the same playlist (matches).
			if ((replacement == null) || (replacement.size() == 0)) {
				// the service has no playlist yet, hand it ours
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();

				audio.audioService.setPlayOrder(audio.getPlaylistMode());
			} else {
				if (audio.playlist.matches(replacement)) {
					// check if files have changed
					audio.playlist = replacement;
					audio.audioService.refresh();

					audio.audioService.setPlayOrder(audio.getPlaylistMode());
					audio.getPlaylistMode();

					final PlaylistAdapter adapter = (PlaylistAdapter) audio
							.getListAdapter();

					if (adapter != null) {
						adapter.setPlaylist(replacement);
					}
				}
			}

			audio.getPlaylistMode();

			// Pending start and then pending seek run only after the playlist sync above.
			if (audio.initialLoad) {
				audio.refreshList(audio.getListView());
				audio.initialLoad = false;
			}
		}

		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		audio.serviceConnected = false;
	}
}
