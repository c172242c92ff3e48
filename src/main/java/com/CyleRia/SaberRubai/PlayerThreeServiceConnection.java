package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerThreeServiceConnection implements
    ServiceConnection {
  final Audio146412 activity;

  PlayerThreeServiceConnection(Audio146412 activity) {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName className, IBinder boundService) {
    // The binder must be a ServiceBinder wrapping an AudioService, or the casts throw.
    AudioService as = (AudioService) ((ServiceBinder) boundService).getService();
    activity.audioService = as;
    activity.serviceBound = true;
    activity.refreshSeekBar();
    activity.updatePlayPauseButtons(activity.audioService.isPlaying());
    // The service may already hold a paused track.
    if (activity.audioService.getState() == PlaybackState.Paused) {
      activity.startTimeBlinking();
    }
    // If there's a playlist, we will check if there are any differences
    // from the one already loaded.
    if (activity.playlist != null && activity.audioService != null) {
      Playlist new_playlist = activity.audioService.getPlaylist();
      // A null or empty service playlist counts as none, and the local playlist is pushed to the
      // service instead.
      if (new_playlist != null && new_playlist.size() != 0) {
        // The service's copy of this playlist wins; the adapter is pointed at it so the list
        // matches.
        if (activity.playlist.matches(new_playlist)) {
          activity.playlist = new_playlist;
          activity.audioService.refresh();
          activity.audioService.setPlayOrder(activity
              .getPlayOrder());
          activity.getPlayOrder();
          PlaylistAdapter adapter = (PlaylistAdapter) activity
              .getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(new_playlist);
          }
        }
      }
      // If the service has no playlist, we should set our local
      // playlist and have the audio service reload it.
      else {
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.refresh();
        activity.audioService.setPlayOrder(activity
            .getPlayOrder());
      }
      activity.getPlayOrder();
      // On a fresh start, restore the saved player state and position.
      if (activity.initialLoad) {
        // State and position are restored only on a fresh start and only when a local playlist
        // exists.
        activity.populateList(activity.getListView());
        activity.initialLoad = false;
      }
    }
    // Runs whether or not a playlist exists.
    activity.updateShuffleIndicator(activity.getPlayOrder());
    activity.updateRepeatIndicator(activity.getRepeatMode());
  }

  @Override
  public final void onServiceDisconnected(ComponentName className) {
    activity.serviceBound = false;
  }
}
