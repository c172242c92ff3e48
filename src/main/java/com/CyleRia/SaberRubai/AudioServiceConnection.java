/*
 * Connects the Audio146392 activity to the AudioService and brings its screen in line with the
 * service. On connect it stores the service, marks it bound and refreshes the playback controls.
 * It then reconciles the playlists. An empty service playlist receives the activity's playlist,
 * and a matching one replaces the activity's copy, so both sides hold the service's instance. A
 * pending list setup then runs once, and the shuffle and repeat indicators are refreshed.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection
{

    final Audio146392 activity;

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceBound = false;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updatePlaybackUi();
        activity.updatePlayPauseButtons(activity.audioService.isPlaying());
        // The progress updater is started here only when the service reports Paused.
        if (activity.audioService.getState() == PlaybackState.Paused)
        {
            activity.progressUpdater.start();
        }
        if (activity.playlist != null)
        {
            if (activity.audioService != null)
            {
                Playlist servicePlaylist = activity.audioService.getPlaylist();
                // A null or zero-size service playlist counts as empty and takes the activity's
                // playlist.
                if (servicePlaylist == null || servicePlaylist.size() == 0)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                    activity.audioService.setAutoPlay(Audio146392.getListState());
                }
                else
                {
                    // A non-empty service playlist that does not match is left alone on both
                    // sides.
                    if (activity.playlist.matches(servicePlaylist))
                    {
                        activity.playlist = servicePlaylist;
                        activity.audioService.refresh();
                        activity.audioService.setAutoPlay(Audio146392.getListState());
                        Audio146392.getListState();
                        PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                        if (adapter != null)
                        {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                Audio146392.getListState();
                // autoPlayPending is consumed once: it is cleared right after setupList runs.
                if (activity.autoPlayPending)
                {
                    activity.setupList(activity.getListView());
                    activity.autoPlayPending = false;
                }
            }
        }
        // These indicator updates run even when the activity has no playlist.
        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    AudioServiceConnection(Audio146392 activity)
    {
        this.activity = activity;
    }

}
