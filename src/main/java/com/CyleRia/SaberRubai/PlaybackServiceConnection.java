/*
 * Handles the playback service binding. On connect it stores the service, syncs the seek bar,
 * play/pause buttons and blink state, then reconciles the playlists held by the activity and the
 * service. On disconnect only serviceStarted is cleared, and the service reference stays set.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection
        implements ServiceConnection {
    final Audio146384 audio;

    PlaybackServiceConnection(Audio146384 audio146384) {
        audio = audio146384;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
    	audio.audioService = (AudioService)((ServiceBinder) binder).getService();
    	audio.serviceStarted = true;
    	
        audio.refreshSeekBar();
        audio.updatePlayPauseButtons(audio.audioService.isPlaying());
        
        // Paused playback starts the blinking of the time display.
        if (audio.audioService.getState() == PlaybackState.Paused) {
        	audio.startBlinking();
        }
        
        // Adopt the service's playlist when it matches ours, otherwise hand ours to the service
        if (audio.playlist != null && audio.audioService != null) {
        	
        	final Playlist playlist = audio.audioService.getPlaylist();
        	
        	// There are three cases. If the service holds a non-empty playlist matching ours, the
        	// activity adopts the service's instance and points the adapter at it. If it holds a
        	// non-empty playlist that does not match, nothing changes. If it holds no playlist or
        	// an empty one, ours is handed to the service.
        	if (playlist != null && playlist.size() != 0) {
        		if (audio.playlist.matches(playlist)) {
            		audio.playlist = playlist;
                    audio.audioService.refresh();
                    audio.audioService.setAutoPlay(Audio146384.getSavedTrackIndex());
                    Audio146384.getSavedTrackIndex();
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null)
                    	adapter.setPlaylist(playlist);
            	}
        	} else {
        		audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoPlay(Audio146384.getSavedTrackIndex());
        	}
        	Audio146384.getSavedTrackIndex();
        	// The list adapter is rebuilt only on the first connection after load. Clearing the
        	// flag makes later reconnects skip this step.
        	if (audio.firstLoad) {
        		audio.updateListAdapter(audio.getListView());
        		audio.firstLoad = false;
            }
        }
        audio.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceStarted = false;
    }
}
