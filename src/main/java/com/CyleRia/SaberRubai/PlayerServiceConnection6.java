package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the audio service and reconciles playlists: an empty service takes the activity's list,
 * otherwise the service's copy of the same list wins.
 */
final class PlayerServiceConnection6 implements ServiceConnection
{
    final Audio146421 audio;

    PlayerServiceConnection6(Audio146421 owner)
    {
        audio = owner;
    }

    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // Assumes the binder is a ServiceBinder wrapping an AudioService; any other binder throws
        // ClassCastException.
        audio.audioService = (AudioService)((ServiceBinder)service).getService();
        audio.serviceBound = true;
        audio.refreshPlaybackUi();
        Audio146421.showPlaying(audio, audio.audioService.isPlaying());

        if(audio.audioService.getState()== PlaybackState.Paused)
            Audio146421.startTimeBlink(audio);
        // sync the playlist with the playlist we have loaded with the audio service
        if(audio.playlist!=null && audio.audioService!=null){
            Playlist playlist2 = audio.audioService.getPlaylist();
            // A null or empty service playlist counts as nothing loaded, so the activity's
            // playlist is pushed into the service.
            if(playlist2==null || playlist2.size()==0){
                // The service has an empty or null playlist, so load ours into the service
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setPlayOrder(audio.getPlaylistMode());
            }else{
                // The service and the activity playlist aren't empty
                if(audio.playlist.matches(playlist2)) {
                    // The service holds this playlist, so adopt its copy
                    audio.playlist = playlist2;
                    audio.audioService.refresh();
                    audio.audioService.setPlayOrder(audio.getPlaylistMode());
                    audio.getPlaylistMode();
                    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                    if(adapter!=null){
                        adapter.setPlaylist(playlist2);
                    }
                }
            }
            audio.getPlaylistMode();

            // Saved playlist and list state are restored only on the initial load, after the
            // playlists are reconciled.
            if(audio.initialSyncPending){
                Audio146421.refreshList(audio, audio.getListView());
                Audio146421.clearInitialSync(audio);
            }

        }
        // Runs even when the activity has no playlist.
        Audio146421.updateModeIndicators(audio);
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
