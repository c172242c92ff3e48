/*
 * When the player service binds, stores it, refreshes views and buttons, resumes a paused player,
 * then reconciles playlists, and in every case ends with onPlayerReady. A service with no playlist
 * or an empty one receives the activity's. A matching one is adopted by the activity and its
 * adapter, and a different non-empty one is left as it is on both sides.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio146407ServiceConnection implements
ServiceConnection {
	 final Audio146407 activity;
	Audio146407ServiceConnection(final Audio146407 activity) {
		this.activity = activity;
	}
	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder service) {
		// Assumes an in-process ServiceBinder; any other binder type throws ClassCastException.
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateViews();
        activity.updatePlayPauseButtons(activity.audioService.isPlaying());
        if (activity.audioService.getState() ==
        		PlaybackState.Paused) {
        	Audio146407.resumePlayback(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
			final Playlist serviceList = activity.audioService.getPlaylist();
	        if (serviceList == null || serviceList.size() == 0) {
	        	activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
		        activity.audioService.setAutoPlay(
		        		Audio146407.getPlayMode());
	        }
		    else if (activity.playlist.matches(serviceList)) {
		         // The activity switches to the service's own instance, so both sides work on one
		         // object from here on.
		         activity.playlist = serviceList;
		         activity.audioService.refresh();
		         activity.audioService.setAutoPlay(
		        		 Audio146407.getPlayMode());
		         Audio146407.getPlayMode();
		         final PlaylistAdapter adapter =
		        		 (PlaylistAdapter) activity.getListAdapter();
		         if (adapter != null) {
		        	 adapter.setPlaylist(serviceList);
		         }
	        }
		    Audio146407.getPlayMode();
			// Selection and scroll are restored only after the playlist is settled, and only when
			// restoreFlag is set.
			if (activity.restoreFlag) {
				Audio146407.restoreSelection(activity);
				Audio146407.restoreScroll(activity);
			}
        }
        Audio146407.onPlayerReady(activity);
	}
	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		activity.serviceBound = false;
	}
}
