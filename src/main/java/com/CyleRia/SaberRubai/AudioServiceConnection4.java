package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {

    final Audio146424 audio;

    AudioServiceConnection4(Audio146424 Audio146424) {
        audio = Audio146424;
    }

    /**
     * On bind, stores the service and refreshes the UI, then reconciles the activity's playlist
     * with the service's.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioService = (AudioService) ((LocalBinder) service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio146424.refreshDisplay();
        if (audio.audioService.getPlayerState() == PlayerState.Paused) {
            Audio146424.refreshPlayState(audio);
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist serviceList = audio.audioService.getPlaylist();
            // A missing or empty service playlist is filled with ours. Otherwise ours is swapped
            // for the service's when shouldReplace says so, and the adapter is repointed to match.
            if (serviceList == null || serviceList.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reload();
                audio.audioService.setPlayOrder(Audio146424.getCurrentPlayMode());
            } else if (audio.playlist.shouldReplace(serviceList)) {
                audio.playlist = serviceList;
                audio.audioService.reload();
                audio.audioService.setPlayOrder(Audio146424.getCurrentPlayMode());
                Audio146424.getCurrentPlayMode();
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            Audio146424.getCurrentPlayMode();
            // Pending sync runs only after the two playlists agree, and only when a playlist
            // exists.
            if (audio.pendingSync) {
                Audio146424.syncPlaylistState(audio);
                Audio146424.syncPlayerState(audio);
            }
        }
        // Runs on every connect, even without a playlist.
        Audio146424.restoreAfterConnect(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its reference.
        audio.serviceBound = false;
    }
}
