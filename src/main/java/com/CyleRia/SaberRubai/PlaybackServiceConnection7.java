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
        // Stores the bound service, then reconciles the activity's playlist with the one the
        // service holds.
        ServiceBinder serviceBinder = (ServiceBinder) iBinder;
        activity.audioService = (AudioService) serviceBinder.a();
        activity.serviceBound = true;
        activity.refreshSeekBar();
        Audio146423.updateTimeDisplay();
        if (activity.audioService.u() == PlaybackState.Paused) {
            activity.showPausedState();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist svcPlaylist = activity.audioService.t();
            // A missing or empty service playlist is replaced by the activity's own.
            if (svcPlaylist == null || svcPlaylist.c() == 0) {
                activity.audioService.a(activity.playlist);
                activity.audioService.b();
                activity.audioService.c(Audio146423.getListPosition());
            } else {
                // When playlist.a accepts it, the activity adopts the service's instance and
                // points the adapter at it, so both share one object.
                if (activity.playlist.a(svcPlaylist)) {
                    activity.playlist = svcPlaylist;
                    activity.audioService.b();
                    activity.audioService.c(Audio146423.getListPosition());
                    Audio146423.getListPosition();
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.a(svcPlaylist);
                    }
                }
            }
            Audio146423.getListPosition();
            // Play-order and repeat controls refresh only when needsInitialUpdate is set.
            if (activity.needsInitialUpdate) {
                activity.refreshPlayOrderUi();
                activity.refreshRepeatUi();
            }
        }
        // finishServiceSetup runs even when no playlist is loaded.
        activity.finishServiceSetup();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceBound = false;
    }
}
