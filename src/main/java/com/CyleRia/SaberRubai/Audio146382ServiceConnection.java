/*
 * Connects an Audio146382 activity to the audio service and brings the screen into line with it.
 * On connect it stores the service, refreshes the seek bar and play/pause buttons, and starts
 * blinking when playback is paused. It then reconciles playlists: an empty service playlist takes
 * the activity's list, while a matching one replaces the activity's copy and the adapter's. Any
 * pending initial scroll is applied once before the indicators are updated.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio146382ServiceConnection implements ServiceConnection {
	private final Audio146382 audio;

	Audio146382ServiceConnection(Audio146382 audio) {
		this.audio = audio;
	}

	public final void onServiceConnected(ComponentName className,
			IBinder service) {

		audio.mAudioService = (AudioService) ((ServiceBinder) service).getService();
		audio.mServiceConnected = true;

		audio.updateSeekBar();
		audio.updatePlayPauseButtons(audio.mAudioService.isPlaying());

		if (audio.mAudioService.getState() == PlaybackState.Paused) {
			audio.startBlinking();
		}

		if (audio.mPlaylist != null && audio.mAudioService != null) {
			Playlist pl = audio.mAudioService.getPlaylist();

			// A null or empty service playlist means nothing is loaded there, so the activity's
			// playlist is pushed in along with the saved autoplay mode.
			if (pl == null || pl.size() == 0) {
				audio.mAudioService.setPlaylist(audio.mPlaylist);
				audio.mAudioService.refresh();
				audio.mAudioService.setAutoPlay(Audio146382
						.getSavedMode());
			} else {
				// When the service holds a different playlist, nothing is changed, and the
				// activity and the service keep separate lists.
				if (audio.mPlaylist.matches(pl)) {
					audio.mPlaylist = pl;
					audio.mAudioService.refresh();
					audio.mAudioService.setAutoPlay(Audio146382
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

			// The flag is cleared right after the list update, so the scroll happens only on the
			// first connect that finds it set.
			if (audio.pendingInitialScroll) {
				audio.updateListAdapter(audio.getListView());
				audio.pendingInitialScroll = false;
			}
		}

		audio.updateIndicators();
	}

	/**
	 * Only the flag is cleared; mAudioService keeps its last reference.
	 */
	public final void onServiceDisconnected(ComponentName arg0) {
		audio.mServiceConnected = false;
	}
}
