package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection
{
	final Audio146389 activity;
	
	PlayerServiceConnection2(Audio146389 activity) {
		this.activity = activity;
	}
	
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceConnected = true;
        
        activity.updateSeekBar();
        
        Audio146389.refreshState();
        
        // A service already paused gets handlePaused so the screen shows that state on connect.
        if (activity.audioService.getState() == PlaybackState.Paused) {
        	Audio146389.handlePaused(activity);
        }
        
        // If the activity has a stored playlist, try to propagate it to the audio service
        if (activity.playlist != null && activity.audioService != null)
        {
        	Playlist livePlaylist = activity.audioService.getPlaylist();
        	
        	// An empty or missing service playlist is filled from the activity's stored one,
        	// together with the activity's current index.
        	if (livePlaylist == null || livePlaylist.getCount() == 0) {
        		activity.audioService.setPlaylist(activity.playlist);
        		
        		activity.audioService.notifyPlaylistChanged();
        		
        		activity.audioService.setCurrentIndex(Audio146389.getCurrentIndex());
        	}
        	
        	// Take over the service's playlist if it differs from the stored one
        	else if (activity.playlist.differsFrom(livePlaylist))
        	{
        		// A non-empty service playlist that differs wins: the activity and its adapter
        		// adopt it.
        		activity.playlist = livePlaylist;
        		
        		activity.audioService.notifyPlaylistChanged();
        		
        		// Sync current index in service with activity
        		activity.audioService.setCurrentIndex(Audio146389.getCurrentIndex());
        		
        		// Update the list adapter
        		Audio146389.getCurrentIndex();
            	final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
            	if (adapter != null) {
            		adapter.setPlaylist(livePlaylist);
            	}
        	}
        	
        	Audio146389.getCurrentIndex();
        	
        	// Playlist and now-playing views are redrawn only while initialLoad is set.
        	if (activity.initialLoad) {
        		Audio146389.refreshPlaylist(activity);
        		Audio146389.updateNowPlaying(activity);
        	}
        }
        
        // Runs on every connect, including when the activity has no stored playlist.
        Audio146389.updatePlaybackUi(activity);
    }

    /**
     * Only the flag is cleared; the audioService reference is left in place.
     */
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceConnected = false;
    }
}
