package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Used to control connection and disconnection from the audio service. */
final class AudioServiceConnection6 implements ServiceConnection
{
	final Audio146428 activity;
	
	AudioServiceConnection6(Audio146428 activity) 
	{
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) 
	{
		// As soon as we have a connection to the audio service we have
		// a link to the active playlist and track as well.  Bind to the 
		// service and make sure the controls are hooked up to the current
		// track and playlist.
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
		// audioBound is set only after audioService has been assigned.
		activity.audioBound = true;
		activity.bindControls();
		activity.updateStatus();
		
		// Handle a track that is already paused.
		if (activity.audioService.getState() == PlaybackState.Paused)
		{
			activity.handlePaused();
		}
				
		if (activity.playlist != null &&
			activity.audioService != null)
		{
			Playlist pl = activity.audioService.getPlaylist();
			
			// A null or empty service playlist is given ours. Otherwise the service's playlist is
			// adopted only when matches allows it, and if not, each side keeps its own.
			if (pl == null || 
				pl.size() == 0)
			{
				// The service has no playlist yet, so hand it ours.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setAutoPlay(Audio146428.getSelectedType());
			}
			else if (activity.playlist.matches(pl) == true)
			{
				// If the service has a playlist that's already set up then go ahead and
				// switch over to it.
				activity.playlist = pl;
				activity.audioService.refresh();
				activity.audioService.setAutoPlay(Audio146428.getSelectedType());
				Audio146428.getSelectedType();
				// The adapter must also point at the adopted playlist, or it keeps showing the old
				// one.
				PlaylistAdapter pa = (PlaylistAdapter)activity.getListAdapter();
				
				if (pa != null)
				{
					pa.setPlaylist(pl);
				}
			}
			
			Audio146428.getSelectedType();
			
			// Position and state are restored only when restoreOnConnect is set and the activity
			// has a playlist.
			if (activity.restoreOnConnect == true) 
			{ 
				activity.restorePosition();
				activity.restoreState();
			}
		}
		
		// finishConnection runs on every connect, even when there is no playlist.
		activity.finishConnection();
	}

	/** Called when the service is disconnected. */
	@Override
	public final void onServiceDisconnected(ComponentName name) 
	{ 
		// Only the bound flag is cleared; the audioService reference is kept.
		activity.audioBound = false;
		return; 
	}
}
