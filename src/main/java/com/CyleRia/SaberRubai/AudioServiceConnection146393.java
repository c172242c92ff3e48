package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio146393 to the playback service and reconciles its playlist with the one the service
 * already holds.
 */
final class AudioServiceConnection146393 implements ServiceConnection
{
final Audio146393 audio;

AudioServiceConnection146393(Audio146393 audio)  { this.audio = audio; }

@Override
public final void onServiceConnected(ComponentName className, IBinder service)
{
	//Bound to the service: cast the IBinder and get the service instance
	ServiceBinder binder = (ServiceBinder)service;
	audio.audioService = (AudioService)binder.getService();
	audio.serviceBound = true;
	
	audio.updateSeekBar();
	
	audio.updatePlayPauseButtons(audio.audioService.isPlaying());
	
	if (audio.audioService.getState() == PlaybackState.Paused)
		audio.progressController.start();
	
	// A non-empty service playlist replaces the local copy of the same playlist. If it is null or
	// empty, the local playlist is pushed to the service.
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
		if (audio.needsPlaylistSync)
		{
			audio.restoreListState(audio.getListView());
			audio.needsPlaylistSync = false;
		}
	}
	
	audio.updateShuffleIndicator(audio.getPlaylistMode());
	audio.updateRepeatIndicator(audio.getRepeatMode());
}

@Override
public final void onServiceDisconnected(ComponentName arg0) { audio.serviceBound = false; }
}
