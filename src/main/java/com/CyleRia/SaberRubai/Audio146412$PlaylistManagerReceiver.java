/*
 * Reacts to broadcasts from Audio146412_PlaylistManager by swapping the activity's playlist for
 * the manager's static shared playlist. A loaded or expanded playlist takes the repeat mode and
 * play order stored in preferences. It then goes to the service, refills the list and refreshes
 * both indicators. A failed load starts an expansion, and an expansion error hides the refresh
 * spinner. If the shared getter returns null, the playlist, list and service are left as they
 * were.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146412$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio146412 audio;
    
    public Audio146412$PlaylistManagerReceiver(Audio146412 audio) {
    	this.audio = audio;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// playingPlaylistNow is computed before audio.playlist is replaced, because it must
		// compare the service's playlist with the old one.
		if ("com.CyleRia.SaberRubai.Audio146412.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// the service is to get the new playlist if it has none or uses ours:
			boolean playingPlaylistNow = audio.audioService != null 
					&& (audio.audioService.getPlaylist() == null
						|| audio.audioService.getPlaylist().matches(audio.playlist));
			// Modes come from preferences before the swap, so the new playlist takes the stored
			// settings rather than its own.
			RepeatMode repeatMode = audio.getRepeatMode();
			PlayOrder playOrder = audio.getPlayOrder();
        	Playlist newPlaylist = Audio146412_PlaylistManager.getSharedPlaylist();
        	if (newPlaylist != null) {
        		audio.playlist = newPlaylist;
        		audio.playlist.setRepeatMode(repeatMode);
    			audio.playlist.setPlayOrder(playOrder);
    			audio.syncServicePlaylist(audio.playlist);
        		audio.populateList(audio.getListView());
				audio.updateShuffleIndicator(audio.getPlayOrder());
        		audio.updateRepeatIndicator(audio.getRepeatMode());
    			// Only the load branch sends the playlist back to the manager for saving; the
    			// expanded branch does not.
    			audio.savePlaylist();
    			if (playingPlaylistNow) {
    				audio.audioService.setPlaylist(audio.playlist);
                	audio.audioService.refresh();
    			}
            	audio.refreshSeekBar();
    			if (audio.audioService != null 
    					&& audio.isPlayingPlaylist()
    					&& audio.audioService.getState() == PlaybackState.Paused) {
    				audio.startTimeBlinking();
    			}
        	}
		}
        else if ("com.CyleRia.SaberRubai.Audio146412.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// Without a stored playlist to load, a fresh expansion is requested from the manager.
        	audio.expandPlaylist();
        }
        else if ("com.CyleRia.SaberRubai.Audio146412.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playingPlaylistNow = audio.audioService != null 
					&& (audio.audioService.getPlaylist() == null
						|| audio.audioService.getPlaylist().matches(audio.playlist));
			RepeatMode repeatMode = audio.getRepeatMode();
			PlayOrder playOrder = audio.getPlayOrder();
        	Playlist newPlaylist = Audio146412_PlaylistManager.getSharedPlaylist();
        	if (newPlaylist != null) {
        		audio.playlist = newPlaylist;
        		audio.playlist.setRepeatMode(repeatMode);
    			audio.playlist.setPlayOrder(playOrder);
    			audio.syncServicePlaylist(audio.playlist);
        		audio.populateList(audio.getListView());
				audio.updateShuffleIndicator(audio.getPlayOrder());
        		audio.updateRepeatIndicator(audio.getRepeatMode());
    			if (playingPlaylistNow) {
    				audio.audioService.setPlaylist(audio.playlist);
                	audio.audioService.refresh();
    			}
        	}
			// The spinner is hidden even when the shared playlist is null, so an expansion
			// broadcast always ends the progress display.
			audio.hideRefreshProgress();
        }
        else if ("com.CyleRia.SaberRubai.Audio146412.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        	// nothing to do
        }
        else if ("com.CyleRia.SaberRubai.Audio146412.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String status = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
        	if (status != null) {
        		// valueOf throws IllegalArgumentException if STATUS names no PlaylistStatus
        		// constant; of the valid values, only ERROR_EXPANDING changes the UI.
        		PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
        		switch (playlistStatus) {
        			case ERROR_EXPANDING:
        				audio.hideRefreshProgress();
        				break;
        			default:
        				break;
        		}
        	}
		}
	}
}
