/*
 * Wires the player to the bound audio service and reconciles their playlists. On connect it stores
 * the service, refreshes the UI and resumes when the service is paused. It then adopts the
 * service's playlist when it matches the player's, or hands the player's playlist to a service
 * that has none; both branches refresh and set auto-play from getSavedPosition. Disconnect only
 * clears serviceBound.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3 implements ServiceConnection {
  final Audio146390 player;

  PlayerServiceConnection3(final Audio146390 player) {
    this.player = player;
  }

  @Override
  public final void onServiceConnected(final ComponentName name, final IBinder service) {
    // The cast to ServiceBinder works only for a service in the same process; any other binder
    // throws ClassCastException.
    this.player.audioService = (AudioService)((ServiceBinder)service).getService();
    this.player.serviceBound = true;
    this.player.updatePlayerUi();
    this.player.syncView();
    if (this.player.audioService.getState() == PlaybackState.Paused) {
      this.player.resumePlayback();
    }

    if (this.player.playlist != null && this.player.audioService != null) {
      final Playlist servicePlaylist = this.player.audioService.getPlaylist();
      // A null or empty service playlist counts as none, so the player's list is pushed; a
      // non-empty one that does not match is left as it is.
      if (servicePlaylist != null && servicePlaylist.size() != 0) {
        if (this.player.playlist.matches(servicePlaylist)) {
          // Taking the service's instance and pointing the adapter at it keeps player, adapter and
          // service on one list object.
          this.player.playlist = servicePlaylist;
          this.player.audioService.refresh();
          this.player.audioService.setAutoPlay(this.player.getSavedPosition());
          this.player.getSavedPosition();
          final PlaylistAdapter adapter = (PlaylistAdapter)this.player.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(servicePlaylist);
          }
        }
      } else {
        this.player.audioService.setPlaylist(this.player.playlist);
        this.player.audioService.refresh();
        this.player.audioService.setAutoPlay(this.player.getSavedPosition());
      }

      this.player.getSavedPosition();
      // Playback and track state are restored only when needsInitialSync is set.
      if (this.player.needsInitialSync) {
        this.player.restorePlaybackState();
        this.player.restoreTrackState();
      }
    }

    // Runs even when no playlist was reconciled.
    this.player.finishServiceSetup();
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    this.player.serviceBound = false;
  }
}
