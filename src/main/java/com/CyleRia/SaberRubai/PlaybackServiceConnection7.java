/*
 * Links the activity to the playback service and, on connect, syncs the UI and playlist with it.
 * It stores the service, refreshes the seek bar and buttons, gives the activity's playlist to a
 * service that has none or adopts the service's playlist when they match, then refreshes the
 * shuffle and repeat indicators. On disconnect it only clears serviceConnected and leaves the
 * audioService reference in place.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection7 implements ServiceConnection {
    final Audio146423 activity;

    PlaybackServiceConnection7(Audio146423 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        ServiceBinder serviceBinder = (ServiceBinder) iBinder;
        activity.audioService = (AudioService) serviceBinder.getService();
        activity.serviceConnected = true;
        activity.refreshSeekBar();
        activity.setPlaybackButtons(activity.audioService.isPlaying());
        // The progress updater is started here only when the service reports Paused; other states
        // leave it alone.
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.progressUpdater.start();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist svcPlaylist = activity.audioService.getPlaylist();
            // A service with a null or empty playlist gets the activity's playlist, then refresh
            // and setAutoPlay run in that order. If the service holds a different non-empty
            // playlist, neither side is changed.
            if (svcPlaylist == null || svcPlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio146423.getListPosition());
            } else {
                // When playlist.matches accepts it, the activity adopts the service's instance and
                // points the adapter at it, so both share one object.
                if (activity.playlist.matches(svcPlaylist)) {
                    activity.playlist = svcPlaylist;
                    activity.audioService.refresh();
                    activity.audioService.setAutoPlay(Audio146423.getListPosition());
                    Audio146423.getListPosition();
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(svcPlaylist);
                    }
                }
            }
            Audio146423.getListPosition();
            // On first launch the list is refreshed once, which may start track 0.
            if (activity.firstLaunch) {
                activity.refreshListAdapter(activity.getListView());
                activity.firstLaunch = false;
            }
        }
        // The shuffle and repeat indicators are refreshed even when no playlist is loaded.
        activity.updateShuffleIndicator(activity.loadPlayOrder());
        activity.updateRepeatIndicator(activity.loadRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        activity.serviceConnected = false;
    }
}
