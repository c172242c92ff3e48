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
        
        Audio146389.setPlayingButtons(activity, activity.audioService.isPlaying());
        
        // A service already paused gets showPaused so the screen shows that state on connect.
        if (activity.audioService.getState() == PlaybackState.Paused) {
        	Audio146389.showPaused(activity);
        }
        
        // If the activity has a stored playlist, try to propagate it to the audio service
        if (activity.playlist != null && activity.audioService != null)
        {
        	Playlist livePlaylist = activity.audioService.getPlaylist();
        	
        	// An empty or missing service playlist is filled from the activity's stored one,
        	// together with the activity's current index.
        	if (livePlaylist == null || livePlaylist.size() == 0) {
        		activity.audioService.setPlaylist(activity.playlist);
        		
        		activity.audioService.refresh();
        		
        		activity.audioService.getPlaylist().setCurrentIndex(activity.playlist.getCurrentIndex());
        	}
        	
        	// Take over the service's playlist if it is another copy of the stored one
        	else if (activity.playlist.matches(livePlaylist))
        	{
        		// A non-empty service playlist with the same id wins: the activity and its adapter
        		// adopt it.
        		activity.playlist = livePlaylist;
        		
        		activity.audioService.refresh();
        		
        		// Sync current index in service with activity
        		activity.audioService.getPlaylist().setCurrentIndex(activity.playlist.getCurrentIndex());
        		
        		// Update the list adapter
            	final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
            	if (adapter != null) {
            		adapter.setPlaylist(livePlaylist);
            	}
        	}
        	
        	// Playlist and now-playing views are redrawn only while initialLoad is set.
        	if (activity.initialLoad) {
        		Audio146389.bindListView(activity, activity.getListView());
        		Audio146389.clearInitialLoad(activity);
        	}
        }
        
        // Runs on every connect, including when the activity has no stored playlist.
        Audio146389.updateModeIcons(activity);
    }

    /**
     * Only the flag is cleared; the audioService reference is left in place.
     */
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceConnected = false;
    }
}
