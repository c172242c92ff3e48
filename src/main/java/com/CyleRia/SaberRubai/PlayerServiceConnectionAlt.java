/*
 * Wires Audio146391 to the bound audio service. On connect it stores the service, updates the UI
 * and playing buttons, and starts blinking when the service is paused. It then either adopts the
 * service's playlist when it matches the player's, or gives the player's playlist to a service
 * with none; both branches refresh and set auto-play from getSavedPosition. Disconnect only clears
 * serviceBound.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt implements ServiceConnection {
  final Audio146391 player;

  PlayerServiceConnectionAlt(final Audio146391 player) {
    this.player = player;
  }

  @Override
  public final void onServiceConnected(final ComponentName name, final IBinder service) {
    // The cast to ServiceBinder works only for a service in the same process; any other binder
    // throws ClassCastException.
    this.player.audioService = (AudioService)((ServiceBinder)service).getService();
    this.player.serviceBound = true;
    this.player.updatePlayerUi();
    Audio146391.showPlayingButtons(this.player, this.player.audioService.isPlaying());
    if (this.player.audioService.getState() == PlaybackState.Paused) {
      Audio146391.startBlinking(this.player);
    }

    if (this.player.playlist != null && this.player.audioService != null) {
      final Playlist servicePlaylist = this.player.audioService.getPlaylist();
      // A null or empty service playlist counts as none; a non-empty one that does not match is
      // left untouched, and the player keeps its own.
      if (servicePlaylist != null && servicePlaylist.size() != 0) {
        if (this.player.playlist.matches(servicePlaylist)) {
          // Adopting the service's instance and handing it to the adapter keeps all three on the
          // same list object.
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
      // Only with needsInitialSync set does this show the playlist in the list view and then call
      // clearInitialSync.
      if (this.player.needsInitialSync) {
        Audio146391.showPlaylist(this.player, this.player.getListView());
        Audio146391.clearInitialSync(this.player);
      }
    }

    // Mode indicators are updated on every connect, whether or not a playlist was present.
    Audio146391.updateModeIndicators(this.player);
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    this.player.serviceBound = false;
  }
}
