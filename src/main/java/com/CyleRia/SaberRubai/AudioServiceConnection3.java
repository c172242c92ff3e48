package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the audio service and reconciles playlists: an empty service takes the activity's list,
 * otherwise the service's copy of the same list wins.
 */
final class AudioServiceConnection3 implements ServiceConnection
{
    final Audio146422 audio;

    AudioServiceConnection3(Audio146422 owner)
    {
        audio = owner;
    }

    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // Assumes the binder is a ServiceBinder wrapping an AudioService; any other binder throws
        // ClassCastException.
        audio.audioService = (AudioService)((ServiceBinder)service).getService();
        audio.serviceBound = true;
        audio.refreshSeekBar();
        audio.updatePlayPauseButtons(audio.audioService.isPlaying());

        if(audio.audioService.getState()== PlaybackState.Paused)
            audio.progressTicker.start();
        // sync the playlist with the playlist we have loaded with the audio service
        if(audio.playlist!=null && audio.audioService!=null){
            Playlist playlist2 = audio.audioService.getPlaylist();
            // A null or empty service playlist counts as nothing loaded, so the activity's
            // playlist is pushed into the service.
            if(playlist2==null || playlist2.size()==0){
                // The service has an empty or null playlist, so load ours into the service
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setPlayOrder(audio.getShuffleMode());
            }else{
                // The service and the activity playlist aren't empty
                if(audio.playlist.matches(playlist2)) {
                    // The service holds this same playlist, so adopt its copy
                    audio.playlist = playlist2;
                    audio.audioService.refresh();
                    audio.audioService.setPlayOrder(audio.getShuffleMode());
                    audio.getShuffleMode();
                    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                    if(adapter!=null){
                        adapter.setPlaylist(playlist2);
                    }
                }
            }
            audio.getShuffleMode();

            // The list, its position and auto-play are set up only on the initial load, after the
            // playlists are reconciled.
            if(audio.needsInitialUpdate){
                audio.updateListAdapter(audio.getListView());
                audio.needsInitialUpdate = false;
            }

        }
        // Runs even when the activity has no playlist.
        audio.updateShuffleIndicator(audio.getShuffleMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
