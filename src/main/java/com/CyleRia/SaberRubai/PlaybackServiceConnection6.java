package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service and reconciles the activity's playlist with the service's playlist.
 */
final class PlaybackServiceConnection6 implements ServiceConnection {

    private final Audio146414 activity;

    PlaybackServiceConnection6(final Audio146414 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name,
                                         final IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioService, or the cast throws.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceConnected = true;
        activity.refreshPlayerState();
        activity.updatePlayPause(activity.audioService.isPlaying());
        // The time starts blinking only when the service is already paused at connect time.
        if (activity.audioService.getState() ==
                PlaybackState.Paused) {
            activity.startProgressController();
        }
        if ((activity.playlist != null) &&
                (activity.audioService != null)) {
            final Playlist aPlaylist = activity.audioService.getPlaylist();
            // An absent or empty service playlist is seeded from the activity. Otherwise the
            // activity adopts the service's playlist only when both are the same playlist.
            if (aPlaylist == null || aPlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio146414.getPlaylistName());
            } else {
                if (activity.playlist.matches(aPlaylist)) {
                    activity.playlist = aPlaylist;
                    activity.audioService.refresh();
                    activity.audioService.setAutoPlay(Audio146414.getPlaylistName());
                    Audio146414.getPlaylistName();
                    final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(aPlaylist);
                    }
                }
            }
            Audio146414.getPlaylistName();
            // The list refresh runs only on the initial load, and only when the activity
            // has a playlist.
            if (activity.initialLoad) {
                activity.refreshList(activity.getListView());
                activity.initialLoad = false;
            }
        }


        // Runs even when the activity has no playlist.
        activity.updateShuffleIndicator(activity.playlistMode());
        activity.updateRepeatIndicator(activity.repeatMode());
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        activity.serviceConnected = false;
    }

}
