package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection {
    private final Audio146427 activity;

    AudioServiceConnection5(Audio146427 activity) {
        this.activity = activity;
    }

    @Override
    // Called when the connection with the service is established
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Because we have bound to an explicit
        // service that is running in our own process, we can
        // cast its IBinder to a concrete class and directly access it.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        // bound is set before the seek bar and the controls are refreshed.
        activity.bound = true;
        activity.updateSeekBar();
        activity.updatePlayPauseButtons(activity.audioService.isPlaying());

        // A paused state is shown once on connect. Other states are left to updateIndicators.
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.startBlinking();
        }

        // Attempt to reconnect to cached playlist
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // An absent or empty service playlist is filled from the activity's playlist, and
            // playback resumes at the saved index.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio146427.getSavedIndex());
            } else {
                // Compare cached playlist to service playlist
                if (activity.playlist.matches(servicePlaylist)) {
                    // Replace cached playlist with service playlist and play
                    activity.playlist = servicePlaylist;
                    // This runs only when matches reports the same playlist. The adapter then shows the
                    // service playlist as well.
                    activity.audioService.refresh();
                    activity.audioService.setAutoPlay(Audio146427.getSavedIndex());
                    Audio146427.getSavedIndex();
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            Audio146427.getSavedIndex();

            // Start the initial sync process if needed after service connection
            if (activity.needsInitialSync) {
                // Sync runs only when needsInitialSync is set and a playlist exists.
                activity.refreshListAdapter(activity.getListView());
                activity.needsInitialSync = false;
            }
        }
        // This runs on every connect, even when there is no playlist.
        activity.updateIndicators();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared. audioService keeps its last reference.
        activity.bound = false;
    }
}
