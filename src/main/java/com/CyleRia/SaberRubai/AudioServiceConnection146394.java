package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio146394 to the playback service and reconciles its playlist with the one the service
 * already holds.
 */
final class AudioServiceConnection146394 implements ServiceConnection
{
final Audio146394 audio;

AudioServiceConnection146394(Audio146394 audio)  { this.audio = audio; }

@Override
public final void onServiceConnected(ComponentName className, IBinder service)
{
	//Bound to the service: cast the IBinder and get the service instance
	ServiceBinder binder = (ServiceBinder)service;
	audio.audioService = (AudioService)binder.getService();
	audio.connected = true;
	
	audio.updatePlaybackViews();
	
	audio.updatePlayPauseButtons(audio.audioService.isPlaying());
	
	if (audio.audioService.getState() == PlaybackState.Paused)
		audio.progressUpdater.start();
	
	// If the service's playlist is non-empty, it replaces the local one only when the two match. If
	// it is null or empty, the local playlist is pushed to the service.
	if (audio.playlist != null && audio.audioService != null)
	{
		Playlist plist = audio.audioService.getPlaylist();
		
		if (plist != null && plist.size() != 0)
		{
			if (audio.playlist.matches(plist))
			{
				audio.playlist = plist;
				audio.audioService.refresh();
				audio.audioService.setAutoPlay(audio.getPlaylist());
				audio.getPlaylist();
				
				PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(plist);
			}
		}
		else
		{
			audio.audioService.setPlaylist(audio.playlist);
			audio.audioService.refresh();
			audio.audioService.setAutoPlay(audio.getPlaylist());
		}
		
		audio.getPlaylist();
		
		// The sync runs only after the service playlist has been settled above.
		if (audio.needsSync)
		{
			audio.updateList(audio.getListView());
			audio.needsSync = false;
		}
	}
	
	audio.updateShuffleIcon(audio.getPlaylistMode());
	audio.updateRepeatIcon(audio.getRepeatMode());
}

@Override
public final void onServiceDisconnected(ComponentName arg0) { audio.connected = false; }
}
