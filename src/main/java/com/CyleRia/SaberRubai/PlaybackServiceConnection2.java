/*
 * Connection callbacks for the playback service of Audio146399. On connect it stores the service,
 * syncs the seek bar, the play/pause buttons and the paused blinking, then reconciles playlists: a
 * matching list in the service replaces the activity's own, while a missing or empty one is filled
 * from the activity. Disconnect only clears serviceConnected.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
    final Audio146399 activity;

    PlaybackServiceConnection2(Audio146399 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceConnected = true;

        activity.updateSeekBar();

        activity.updatePlayPauseButtons(activity.audioService.isPlaying());

        // Blinking starts only for the Paused state.
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.startBlinking();
        }

        if ((activity.playlist != null) && (activity.audioService != null)) {
            Playlist serviceList = activity.audioService.getPlaylist();
            boolean loadCurrent = false;
            if ((serviceList != null) && (serviceList.size() != 0)) {
                // Example: if the service holds a matching five-item list, the activity adopts
                // that same instance and its adapter is pointed at it; a non-empty list that does
                // not match leaves both sides as they are.
                if (activity.playlist.matches(serviceList)) {
                    activity.playlist = serviceList;
                    activity.audioService.refresh();
                    activity.audioService.setAutoPlay(activity.getPlayMode());
                    activity.getPlayMode();
                    PlaylistAdapter pa = (PlaylistAdapter) activity.getListAdapter();
                    if (pa != null) {
                        pa.setPlaylist(serviceList);
                    }
                }
            } else {
                // A null or zero-size service list counts as having no playlist.
                loadCurrent = true;
            }

            // The service has no playlist yet, so hand it the one shown here
            if (loadCurrent) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(activity.getPlayMode());
            }

            activity.getPlayMode();
            // The list position is restored on the first connection only; clearing the flag keeps
            // later reconnects from moving the list again.
            if (activity.initialLoad) {
                activity.restoreListPosition(activity.getListView());
                activity.initialLoad = false;
            }
        }

        activity.updateIndicators();
    }

    public final void onServiceDisconnected(ComponentName arg0) {
        // Only the connected flag is reset here.
        activity.serviceConnected = false;
    }
}
