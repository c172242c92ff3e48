/*
 * Reacts to the playlist manager service's broadcasts. After a load or an expansion, it installs
 * the manager's current playlist as the activity playlist, reapplies the stored shuffle and repeat
 * modes, hands the playlist to the audio service and refreshes the list and indicators. A failed
 * load triggers an expansion, and an expansion error hides the refresh spinner. The playlist
 * itself travels through the manager's static current-playlist slot, not through the intent.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146396$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio146396 activity;

	public Audio146396$PlaylistManagerReceiver(final Audio146396 audio) {
		super();

		activity = audio;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();

		if("com.CyleRia.SaberRubai.Audio146396.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// autoPlay must be computed before activity.playlist is replaced. It is true when the
			// service has no playlist or is on the playlist the activity showed until now, so only
			// then is the new list pushed as the playing one.
			boolean autoPlay = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));
			// Shuffle and repeat come from the activity's preferences and overwrite whatever the
			// loaded file held, so the user's current choice wins.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist loadedPlaylist = Audio146396_PlaylistManager.getCurrentPlaylist();

			if(loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				// updateServicePlaylist keeps the service's current track index when the service
				// was playing a matching list; the list adapter is refreshed only after that, so
				// rows show the right current track.
				activity.updateServicePlaylist(activity.playlist);

				activity.refreshListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// A loaded playlist is saved again here; the expanded case does not do this,
				// because the expand intent already asks the manager to save after expanding.
				activity.savePlaylist();

				if(autoPlay) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateSeekBar();

				// If the service is paused on this playlist, the elapsed-time blink restarts,
				// because the rebuilt views do not yet reflect the paused state.
				if((activity.audioService != null) && activity.isPlayingCurrentPlaylist() &&
						(activity.audioService.getState() == PlaybackState.Paused) && (activity.progressController != null)) {
					activity.progressController.start();
				}
			}
		}
		else if("com.CyleRia.SaberRubai.Audio146396.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When nothing could be loaded, the playlist is rebuilt from the app's resource arrays
			// by expansion.
			activity.expandPlaylist();
		}
		else if("com.CyleRia.SaberRubai.Audio146396.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// The same installation steps as for a loaded playlist, without the save and without
			// the seek bar and blink refresh.
			boolean autoPlay = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist loadedPlaylist = Audio146396_PlaylistManager.getCurrentPlaylist();

			if(loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				activity.updateServicePlaylist(activity.playlist);

				activity.refreshListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if(autoPlay) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// The spinner is hidden even when the manager has no current playlist, so a failed
			// expansion does not leave it running.
			activity.hideRefreshProgress();
		}
		else if("com.CyleRia.SaberRubai.Audio146396.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if("com.CyleRia.SaberRubai.Audio146396.PlaylistManager.broadcast.ERROR".equals(action)) {
			String id = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");

			if(id != null) {
				// valueOf throws if the STATUS extra is not a PlaylistStatus constant name. Only
				// ERROR_EXPANDING has an effect: it stops the spinner that expandPlaylist started.
				PlaylistStatus status = PlaylistStatus.valueOf(id);

				switch(status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;

					default:
						break;
				}
			}
		}
	}
}
