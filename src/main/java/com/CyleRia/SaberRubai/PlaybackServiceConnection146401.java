/*
 * Connection callbacks for the playback service of Audio146401. On connect it stores the service,
 * syncs the seek bar, the play/pause buttons and the paused blinking, then reconciles playlists: a
 * matching list in the service replaces the activity's own, while a missing or empty one is filled
 * from the activity. Disconnect only clears serviceBound.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection146401 implements ServiceConnection {
    final Audio146401 activity;

    PlaybackServiceConnection146401(Audio146401 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;

        activity.updateSeekBar();

        activity.updatePlayPauseButtons(activity.audioService.isPlaying());

        // Blinking starts only for the Paused state.
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.startTimeBlinking();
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
            // The list adapter is bound on the first connection only; clearing the flag stops
            // later reconnects from binding it again.
            if (activity.firstStart) {
                activity.bindListAdapter(activity.getListView());
                activity.firstStart = false;
            }
        }

        activity.updateIndicators();
    }

    public final void onServiceDisconnected(ComponentName arg0) {
        // Only the bound flag is reset here.
        activity.serviceBound = false;
    }
}
