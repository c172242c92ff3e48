/*
 * Applies results from the playlist manager service to the Audio146401 screen. When a saved
 * playlist loads or an expansion finishes, the manager's current playlist replaces the activity's
 * and takes the stored repeat and play-order preferences. It is then synced with the audio service
 * and rebound to the list, and a loaded playlist is also saved again. If nothing could be loaded,
 * the receiver starts an expansion, and an expansion error hides the refresh spinner. Other
 * actions and error statuses pass through without effect.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver for messages coming from the playlist manager.
 */
public class Audio146401$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Activity whose playlist, service and views these broadcasts update; fixed at construction.
	 */
	final Audio146401 activity;
	
	public Audio146401$PlaylistManagerReceiver(Audio146401 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.CyleRia.SaberRubai.Audio146401.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced. The service adopts the new list only
			// if it has no playlist yet or still holds one matching this screen's old list, so
			// playback of another list is left alone.
			boolean updatePlaylist = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			// The stored preferences win over whatever repeat and order the loaded playlist
			// carried.
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder order = activity.getPlaylistMode();
			// The manager hands the playlist over through a static getter rather than the intent.
			// Null means nothing usable was produced, and the screen keeps its old list.
			Playlist newPlaylist = Audio146401_PlaylistManager.getCurrentPlaylist();
			
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlayOrder(order);
                // Carries the service's current track position over to the new list where the
                // service's list matches it.
                activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateIndicators();
				// Only the loaded branch saves, writing the list back with the current repeat and
				// order settings.
				activity.savePlaylist();
				
				if (updatePlaylist) {
	                activity.audioService.setPlaylist(activity.playlist);
	                activity.audioService.refresh();
	            }
				
	            activity.updateSeekBar();
	            
	            // A paused track from this playlist resumes blinking its elapsed time, because
	            // updateSeekBar does not start the blinking itself.
	            if (activity.audioService != null && activity.isPlayingThisPlaylist()
	            		&& activity.audioService.getState() == PlaybackState.Paused) {
	            	activity.startTimeBlinking();
	            }
            }
		}
		else if ("com.CyleRia.SaberRubai.Audio146401.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no saved playlist could be loaded, the list is rebuilt from the resource arrays
			// by expanding it.
			activity.expandPlaylist();
		}
		else if ("com.CyleRia.SaberRubai.Audio146401.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean updatePlaylist = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder order = activity.getPlaylistMode();
			Playlist newPlaylist = Audio146401_PlaylistManager.getCurrentPlaylist();
			
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlayOrder(order);
                activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateIndicators();
				
				if (updatePlaylist) {
	                activity.audioService.setPlaylist(activity.playlist);
	                activity.audioService.refresh();
	            }
            }
            
            // Runs even when no playlist came back, so the spinner is hidden after every expansion
            // broadcast.
            activity.hideRefreshProgress();
		}
		else if ("com.CyleRia.SaberRubai.Audio146401.PlaylistManager.broadcast.ERROR".equals(action)) {
			String errorStatus = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
			
			if (errorStatus != null) {
				// valueOf throws for a status name outside PlaylistStatus. Of the statuses, only
				// an expansion error changes the UI.
				PlaylistStatus status = PlaylistStatus.valueOf(errorStatus);
				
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
