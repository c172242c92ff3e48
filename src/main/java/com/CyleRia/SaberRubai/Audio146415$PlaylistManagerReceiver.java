/*
 * Handles replies from Audio146415_PlaylistManager. A loaded or expanded playlist is read from the
 * manager's static current playlist, given the activity's stored repeat and shuffle modes, synced
 * into the audio service and shown in the list. A failed load triggers an expansion, and expansion
 * errors only hide the refresh progress. The receiver changes the activity's fields in place, so
 * it relies on running on the UI thread.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146415$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Set once by the constructor; the activity registers this receiver in onStart and unregisters
	 * it in onStop.
	 */
	final Audio146415 activity;

	public Audio146415$PlaylistManagerReceiver(Audio146415 audio146415) {
        activity = audio146415;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.SaberRubai.Audio146415.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// activeStream is worked out against the old activity playlist, before it is replaced:
			// it is true when the service has no playlist or its playlist matches the shown one.
			// It can only become true while audioService is non-null, so the later setPlaylist
			// call has a service to use.
			boolean activeStream = false;
			if (activity.audioService != null) {
				Playlist audioPlaylist = activity.audioService.getPlaylist();
				activeStream = audioPlaylist == null || audioPlaylist.matches(activity.playlist);
			}
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playOrder = activity.getPlaylistMode();
			// The result is taken from the manager's static field, not from the intent; when it is
			// null, nothing in this branch runs.
			final Playlist remotePlaylist = Audio146415_PlaylistManager.getCurrentPlaylist();
            if (remotePlaylist != null) {
            	activity.playlist = remotePlaylist;
            	// Repeat and shuffle come from the activity's shared preferences, overriding
            	// whatever the loaded file carried.
            	activity.playlist.setRepeatMode(repeatMode);
            	activity.playlist.setPlayOrder(playOrder);
            	activity.syncServicePlaylist(activity.playlist);
				activity.populateList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// A loaded playlist is saved straight back through the manager, with the activity
				// playlist set as the manager's current one.
				activity.savePlaylist();
				if (activeStream) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
    			activity.updateSeekBar();
	            // If the service is on this playlist and paused, the progress helper is restarted,
	            // as the Paused state broadcast would do.
	            if (activity.audioService != null) {
    				boolean playlistChanged = activity.isPlayingThisPlaylist();
    				if (playlistChanged) {
    					PlaybackState state = activity.audioService.getState();
    					if (state == PlaybackState.Paused) {
    						if (activity.progressHelper != null) {
    							activity.progressHelper.start();
    						}
    					}
    				}
	            }
            }
		} else if ("com.CyleRia.SaberRubai.Audio146415.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A file that could not be loaded is rebuilt from the resource arrays; the reply then
			// arrives as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if ("com.CyleRia.SaberRubai.Audio146415.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// This branch matches the loaded case but does not save or touch the seek bar, because
			// the expand request already asks the manager to save afterwards.
			boolean activeStream = false;
			if (activity.audioService != null) {
				Playlist podcastPlaylist = activity.audioService.getPlaylist();
				activeStream = podcastPlaylist == null || podcastPlaylist.matches(activity.playlist);
			}
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
			Playlist remotePlaylist = Audio146415_PlaylistManager.getCurrentPlaylist();
            if (remotePlaylist != null) {
            	activity.playlist = remotePlaylist;
            	activity.playlist.setRepeatMode(repeatMode);
            	activity.playlist.setPlayOrder(playOrder);
            	activity.syncServicePlaylist(activity.playlist);
            	activity.populateList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
				if (activeStream) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The refresh spinner is hidden even when the manager has no playlist.
			activity.hideRefreshProgress();
		} else if ("com.CyleRia.SaberRubai.Audio146415.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.CyleRia.SaberRubai.Audio146415.PlaylistManager.broadcast.ERROR".equals(action)) {
			// The STATUS extra must name a PlaylistStatus constant or valueOf throws; only
			// ERROR_EXPANDING has an effect, which is to stop the refresh spinner.
			final String extraStatus = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
			if (extraStatus != null) {
				final PlaylistStatus status = PlaylistStatus.valueOf(extraStatus);
				switch (status) {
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
