/*
 * Applies the results of the playlist manager to the activity. A not-loaded result asks for an
 * expansion; loaded and expanded results swap in the manager's current playlist, carry over the
 * stored shuffle and repeat choices, sync it with the player service, and redraw the list and
 * indicator icons. The service also gets the new list directly when it held no list or was already
 * on the old one. Loaded results additionally save the playlist and restart the blink when paused,
 * while expanded results and expansion errors clear the refresh spinner.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146394$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio146394 audio;

	public Audio146394$PlaylistManagerReceiver(Audio146394 audio)
	{
		this.audio = audio;
	}
    	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.CyleRia.SaberRubai.Audio146394.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// No stored playlist: expandPlaylist sends the track resource arrays to the manager
			// and shows the refresh spinner.
			audio.expandPlaylist();
	    }
		else if ("com.CyleRia.SaberRubai.Audio146394.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
	    {
			// Computed before audio.playlist is replaced, because it tests whether the service is
			// on the old list; evaluated afterwards it would test the new one.
			boolean bindingToPlaylist = (audio.audioService != null && (audio.audioService.getPlaylist() == null || audio.audioService.getPlaylist().matches(audio.playlist)));
			// Shuffle and repeat are read from preferences, so the user's stored choice overrides
			// whatever the loaded playlist carried.
			RepeatMode repeatMode = audio.getRepeatMode();
			PlayOrder order = audio.getPlaylistMode();
			Playlist newPlaylist = Audio146394_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
			    audio.playlist = newPlaylist;
			    audio.playlist.setRepeatMode(repeatMode);
			    audio.playlist.setPlayOrder(order);
			    // syncServicePlaylist hands the list to the service unless the service is playing
			    // a different list; the setPlaylist below repeats this when bindingToPlaylist
			    // holds.
			    audio.syncServicePlaylist(audio.playlist);
			    audio.updateList(audio.getListView());
			    audio.updateShuffleIcon(audio.getPlaylistMode());
			    audio.updateRepeatIcon(audio.getRepeatMode());
			    // The loaded list is saved back through the manager; the PLAYLIST_EXPANDED branch
			    // leaves saving to the manager's SAVE_AFTER_EXPANDING flag.
			    audio.savePlaylist();
		        if (bindingToPlaylist)
		        {
		        	audio.audioService.setPlaylist(audio.playlist);
				    audio.audioService.refresh();
		        }
		        audio.updatePlaybackViews();
			    // A paused track gets its blinking time display back after the views are rebuilt.
			    if (audio.audioService != null && audio.isPlayingPlaylist() && audio.audioService.getState() == PlaybackState.Paused)
			    {
			    	if (audio.progressUpdater != null)
			    		audio.progressUpdater.start();
			    }
		     }
		}
		else if ("com.CyleRia.SaberRubai.Audio146394.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean bindingToPlaylist = (audio.audioService != null && (audio.audioService.getPlaylist() == null || audio.audioService.getPlaylist().matches(audio.playlist)));
			RepeatMode repeatMode = audio.getRepeatMode();
			PlayOrder order = audio.getPlaylistMode();
			Playlist newPlaylist = Audio146394_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				audio.playlist = newPlaylist;
			    audio.playlist.setRepeatMode(repeatMode);
			    audio.playlist.setPlayOrder(order);
			    audio.syncServicePlaylist(audio.playlist);
			    audio.updateList(audio.getListView());
			    audio.updateShuffleIcon(audio.getPlaylistMode());
			    audio.updateRepeatIcon(audio.getRepeatMode());
		        if (bindingToPlaylist)
		        {
		        	audio.audioService.setPlaylist(audio.playlist);
				    audio.audioService.refresh();
		        }
		     }
			 // Outside the null check, so the spinner is cleared even when no playlist came back.
			 audio.hideRefreshProgress();
		}
		else if ("com.CyleRia.SaberRubai.Audio146394.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.CyleRia.SaberRubai.Audio146394.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusText = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
			if (statusText != null)
			{
				// valueOf throws for a status name PlaylistStatus lacks.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status)
				{
					// Only an expansion failure changes the screen, by removing the spinner that
					// expandPlaylist started.
					case ERROR_EXPANDING:
					{
						audio.hideRefreshProgress();
						break;
					}
					default:
						break;
				}
			}
		}
	}
	
}
