/*
 * Connects the host activity to the audio service. On connect it stores the service and marks it
 * bound, then syncs the seek bar and play state. It then reconciles the activity's playlist with
 * the service's playlist and updates the indicators. On disconnect only the bound flag is cleared,
 * and the audioService reference stays set.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {

    final Audio146424 audio;

    AudioServiceConnection4(Audio146424 Audio146424) {
        audio = Audio146424;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to ServiceBinder, so any other binder type throws ClassCastException
        // here.
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.refreshSeekBar();
        Audio146424.setPlaying(audio, audio.audioService.isPlaying());
        // Only the Paused state calls startProgressUpdater from here.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            Audio146424.startProgressUpdater(audio);
        }
        // With no activity playlist nothing is reconciled, but the indicators below are still
        // updated.
        if (audio.playlist != null && audio.audioService != null) {
            Playlist serviceList = audio.audioService.getPlaylist();
            // A missing or empty service playlist is filled with ours. Otherwise ours is swapped
            // for the service's when matches says so, and the adapter is repointed to match.
            if (serviceList == null || serviceList.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoPlay(Audio146424.getCurrentPlayMode());
            } else if (audio.playlist.matches(serviceList)) {
                audio.playlist = serviceList;
                audio.audioService.refresh();
                audio.audioService.setAutoPlay(Audio146424.getCurrentPlayMode());
                Audio146424.getCurrentPlayMode();
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            Audio146424.getCurrentPlayMode();
            // refreshList runs only while initialLoad is set, and clearInitialLoad follows it
            // directly.
            if (audio.initialLoad) {
                Audio146424.refreshList(audio, audio.getListView());
                Audio146424.clearInitialLoad(audio);
            }
        }
        Audio146424.updateIndicators(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }
}
