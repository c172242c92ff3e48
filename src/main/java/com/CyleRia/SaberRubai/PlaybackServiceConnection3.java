/*
 * Brings Audio146403 in line with AudioService once it is bound. It first updates the seek bar and
 * play/pause buttons, and starts blinking when paused; it then reconciles the playlists and
 * finally refreshes the indicators. onServiceDisconnected only clears serviceBound and leaves
 * audioService set.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection {

    PlaybackServiceConnection3(Audio146403 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        audio.updatePlayPauseButtons(audio.audioService.isPlaying());
        if (audio.audioService.getState() == PlaybackState.Paused)
            audio.startBlinking();
        // A missing or empty service playlist is replaced by the activity's playlist. A matching
        // playlist is adopted by the activity and its adapter, so both share the service's object.
        // A different non-empty playlist is left as it is.
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoPlay(Audio146403.currentPlaylistKey());
            } else if (audio.playlist.matches(playlist)) {
                audio.playlist = playlist;
                audio.audioService.refresh();
                audio.audioService.setAutoPlay(Audio146403.currentPlaylistKey());
                Audio146403.currentPlaylistKey();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Audio146403.currentPlaylistKey();
            // firstLoad limits the list refresh to the first connection that finds a playlist.
            if (audio.firstLoad) {
                audio.refreshList(audio.getListView());
                audio.firstLoad = false;
            }
        }
        audio.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        audio.serviceBound = false;
    }

    final Audio146403 audio;
}
