/*
 * Connects the host activity to the audio service. On connect it stores the service, marks it
 * bound, updates the seek bar and play/pause buttons, reconciles the activity's playlist with the
 * service's playlist, and then updates the indicators. On disconnect only the bound flag is
 * cleared, and the audioService reference stays set.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt implements ServiceConnection {

    final Audio146426 audio;

    AudioServiceConnectionAlt(Audio146426 Audio146426) {
        audio = Audio146426;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, or the cast throws ClassCastException.
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        audio.updatePlayPauseButtons(audio.audioService.isPlaying());
        // Blinking starts here only when the service reports Paused.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.startBlinking();
        }
        // Without an activity playlist the reconciling is skipped, but updateIndicators still
        // runs.
        if (audio.playlist != null && audio.audioService != null) {
            Playlist serviceList = audio.audioService.getPlaylist();
            // A missing or empty service playlist is filled with ours. Otherwise ours is swapped
            // for the service's when matches says so, and the adapter is repointed to match.
            if (serviceList == null || serviceList.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoPlay(Audio146426.getCurrentPlayMode());
            } else if (audio.playlist.matches(serviceList)) {
                audio.playlist = serviceList;
                audio.audioService.refresh();
                audio.audioService.setAutoPlay(Audio146426.getCurrentPlayMode());
                Audio146426.getCurrentPlayMode();
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            Audio146426.getCurrentPlayMode();
            // pendingSync is cleared right after the list view update, so one setting of the flag
            // gives at most one update.
            if (audio.pendingSync) {
                audio.updateListView(audio.getListView());
                audio.pendingSync = false;
            }
        }
        audio.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }
}
