/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist is taken
 * from the manager's static current playlist and given the user's stored repeat mode and play
 * order. It is then handed to the service and shown in the list. A failed load starts an expansion
 * instead, and an ERROR broadcast with status ERROR_EXPANDING hides the progress indicator.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146418$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio146418 activity;
	
	public Audio146418$PlaylistManagerReceiver(Audio146418 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
      	String action = intent.getAction();
      	
      	if ("com.CyleRia.SaberRubai.Audio146418.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      		// Decided before activity.playlist is replaced, so the service's playlist is compared
      		// with the old one; a service without a playlist counts as the same.
      		boolean isSamePlaylist = activity.audioService != null
      				&& (activity.audioService.getPlaylist() == null
      				|| activity.audioService.getPlaylist().matches(activity.playlist));
      		
      		// Read before the swap: when preferences are unavailable these getters fall back to
      		// the old playlist's settings.
      		RepeatMode repeatMode = activity.getRepeatMode();
      		PlayOrder playOrder = activity.getPlayOrder();
      		
      		// Always merge, but only apply to service when same playlist 
      		Playlist updatedPlaylist = Audio146418_PlaylistManager.getCurrentPlaylist();
      		if (updatedPlaylist != null) {
	      		activity.playlist = updatedPlaylist;
	          	activity.playlist.setRepeatMode(repeatMode);
	    		activity.playlist.setPlayOrder(playOrder);
      			// applyPlaylist tries to keep the service's current track selected in the new
      			// playlist before the list is rebuilt.
      			activity.applyPlaylist(activity.playlist);
      			activity.updateList(activity.getListView());
      			
      			activity.updatePlayOrderIndicator(activity.getPlayOrder());
      			activity.updateRepeatIndicator(activity.getRepeatMode());

      			// Only the loaded case saves here; the expand request already asked the manager to
      			// save after expanding.
      			activity.savePlaylist();
      			
      			// The service's playlist is replaced only when it was this screen's playlist or it
      			// had none; a null service gives false.
      			if (isSamePlaylist) {
      				activity.audioService.setPlaylist(activity.playlist);
    				activity.audioService.refresh();
      			}
      			activity.refreshSeekBar();
      			// refreshSeekBar does not start blinking, so a paused player on this playlist has
      			// it restarted here.
      			if (activity.audioService != null && activity.isPlayingThisPlaylist()
      					&& activity.audioService.getState() == PlaybackState.Paused) {
      				activity.startTimeBlinking();
      			}
      		}
      	} else if ("com.CyleRia.SaberRubai.Audio146418.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      		// No saved playlist, so it is rebuilt from the resource arrays.
      		activity.expandPlaylist();
      	} else if ("com.CyleRia.SaberRubai.Audio146418.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      		boolean isSamePlaylist = activity.audioService != null
      				&& (activity.audioService.getPlaylist() == null
      				|| activity.audioService.getPlaylist().matches(activity.playlist));
      		
      		RepeatMode repeatMode = activity.getRepeatMode();
      		PlayOrder playOrder = activity.getPlayOrder();
      		
      		// Always merge, but only apply to service when same playlist 
      		Playlist updatedPlaylist = Audio146418_PlaylistManager.getCurrentPlaylist();
      		if (updatedPlaylist != null) {
	      		activity.playlist = updatedPlaylist;
	          	activity.playlist.setRepeatMode(repeatMode);
	    		activity.playlist.setPlayOrder(playOrder);
      			activity.applyPlaylist(activity.playlist);
      			activity.updateList(activity.getListView());
      			
      			activity.updatePlayOrderIndicator(activity.getPlayOrder());
      			activity.updateRepeatIndicator(activity.getRepeatMode());
      			
      			if (isSamePlaylist) {
      				activity.audioService.setPlaylist(activity.playlist);
    				activity.audioService.refresh();
      			}
      		}
			
			// Hidden whether or not a playlist was obtained.
			activity.hideProgressAction();
 		} else if ("com.CyleRia.SaberRubai.Audio146418.PlaylistManager.broadcast.ERROR".equals(action)) {
      		String message = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
      		if (message != null) {
      			// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus;
      			// statuses other than ERROR_EXPANDING are ignored.
      			PlaylistStatus status = PlaylistStatus.valueOf(message);
      			switch (status) {
  				case ERROR_EXPANDING:
  					activity.hideProgressAction();
	  				break;
  				default:
  					break;
      			}
      		}
      	}
	}
}
